/*
 * Decrypts one pair of 16-bit chars in place, running 16 rounds keyed by four chars and stepping
 * sum down by delta each round; all char arithmetic wraps at 16 bits.
 */
package com.d.crypto;

public class TeaDecipher {

    public static void decrypt(char[] data, char key0, char key1, char key2, char key3)
    {
        char z = data[0], y = data[1], sum = 0xE370, delta = 0x9e37;

        for (int i = 0; i < 16; i++)
        {
            y -= (z + sum) ^ ((z<<4) + key2) ^ ((z>>>5) + key3);
            z -= (y + sum) ^ ((y<<4) + key0) ^ ((y>>>5) + key1);
            sum -= delta;
        }

        data[0] = z;
        data[1] = y;
    }
}
