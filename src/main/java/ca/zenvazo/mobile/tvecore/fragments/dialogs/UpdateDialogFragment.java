/*
 * Hosts UpdateDialog in a DialogFragment, passing the force flag through its arguments bundle
 * under "force" and the close listener through a setter. The listener is handed to the dialog when
 * onCreateDialog runs, so setCloseListener must be called before the dialog is created; onDestroy
 * drops the reference.
 */
package ca.zenvazo.mobile.tvecore.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import ca.zenvazo.mobile.tvecore.interfaces.CancelledListener;
import ca.zenvazo.spacego.R;

public class UpdateDialogFragment extends DialogFragment
{
	private CancelledListener mCloseListener;
	
	/**
	 * Creating through this method sets the arguments that onCreateDialog reads without a null
	 * check.
	 */
	public static UpdateDialogFragment newInstance(boolean forceUpgrade)
	{
		final UpdateDialogFragment newInstance = new UpdateDialogFragment();
        final Bundle arguments = new Bundle();
		
		arguments.putBoolean("force", forceUpgrade);
		
		newInstance.setArguments(arguments);
		
		return newInstance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
    	final boolean forceUpgrade = getArguments().getBoolean("force");
    	
    	// The dialog keeps the listener value present at this moment; a later setCloseListener
    	// does not reach it.
    	final Dialog dialog = new UpdateDialog(getActivity(), forceUpgrade, this.mCloseListener);
    	
    	return dialog;
    }
    
    public void setCloseListener(CancelledListener listener)
    {
    	this.mCloseListener = listener;
    }
    
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        
        // Clearing here drops the fragment's reference once it is destroyed.
        this.mCloseListener = null;
    }
}
