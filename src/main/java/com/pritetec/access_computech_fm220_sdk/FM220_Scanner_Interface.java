package com.pritetec.access_computech_fm220_sdk;

import android.graphics.Bitmap;

/**
 * Callbacks through which acpl_FM220_SDK reports to its host; each is called from the SDK's
 * capture thread, so hosts hop to their UI thread themselves.
 */
public interface FM220_Scanner_Interface {
    /**
     * Intermediate progress: the preview image and the message, each to be shown only when its
     * flag is true.
     */
    void ScannerProgressFM220(boolean DisplayImage, Bitmap ScanImage, boolean DisplayText, String textmessage);

    /**
     * Final result of a capture or an enrollment.
     */
    void ScanCompleteFM220(fm220_Capture_Result result);

    /**
     * Final result of a capture-and-match.
     */
    void ScanMatchFM220(fm220_Capture_Result result);
}
