/*
 * Holds debug flags, the fused provider name and a meters-per-second to miles-per-hour factor.
 */
package com.honeywell.tools.ssclient.opintel.location;

interface ILocationConstants
{
	boolean DBG                           = false;
	boolean DBG_DETAIL                    = false;
	String  GOOGLE_PLAY_PROVIDER          = "fused";
	double  METERS_PER_SECOND_TO_MILES_PER_HOUR = 2.2369;
}
