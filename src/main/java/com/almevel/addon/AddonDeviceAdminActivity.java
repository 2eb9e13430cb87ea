/*
 * Requests device-admin rights for AddonDeviceAdminReceiver through the system consent screen and
 * publishes the outcome in the static adminResult, which other code can poll. onCreate asks only
 * when the receiver is not yet active. onActivityResult records the user's answer and closes the
 * activity. onStop covers the case where the activity is closed without any answer.
 */
package com.almevel.addon;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 *
 * This class is used to get permission to activate the DeviceAdminReceiver
 * 
 * 	The class is executed once and immediately close 
 *
 */
public class AddonDeviceAdminActivity extends Activity {
	ComponentName adminComponent;
	DevicePolicyManager devicePolicyManager;
	private boolean resultReceived = false;

	/**
	 * Shared outcome: 0 until an answer is recorded, 1 when the user granted admin rights, 2 when
	 * they refused or the screen was closed without a result. It is left unchanged when the
	 * receiver was already active.
	 */
	public static int adminResult = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // device policy manager
        adminComponent = new ComponentName(getApplicationContext(), AddonDeviceAdminReceiver.class);
        devicePolicyManager = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        
        // test to know if device policy is already enabled
		boolean deviceAdminActive = devicePolicyManager.isAdminActive(new ComponentName(getApplicationContext(), AddonDeviceAdminReceiver.class));
		
		// device policy activation
		if(!deviceAdminActive) {
			// if not enable -> ask for admin policy
			// -> return onActivityResult
	        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
			String explanation = DeviceUtils.getAppString(getApplicationContext(),"addon_device_admin_add_explanation");
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,explanation);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent,1);
		} else finish();
    }
    
    /**
     * Event Result policy management activation
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultReceived = true;
        if(resultCode == Activity.RESULT_OK) {
        	adminResult = 1;
        } else adminResult = 2;
        this.finish();
    }
    
    @Override
	protected void onStop() {
		super.onStop();
	    // isFinishing separates a real exit from the stop caused by the consent screen covering
	    // this activity, which must not count as a refusal.
	    if(!resultReceived && isFinishing()) adminResult = 2;
	}
}
