package com.ibm.mobile.appman.api;

import java.io.IOException;

import org.json.JSONException;

/**
 * Sends the user's feedback on an application to the IBM Application Manager server.
 */
public interface IBMAppFeedback
{
	/**
	 * @param pStars the rating, 1 to 5
	 * @param pComment the comment, may be empty
	 * @return IBMRegisterAppResponse The response of the server
	 */
	IBMRegisterAppResponse sendFeedbackSync(int pStars, String pComment) throws JSONException, IOException;
}
