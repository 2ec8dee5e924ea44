package ca.zenvazo.mobile.tvecore.helpers;

/**
 * TBE Command Object interface.
 */
public interface Command {

    /**
     * Performs the command's single action.
     */
    public void execute();
}
