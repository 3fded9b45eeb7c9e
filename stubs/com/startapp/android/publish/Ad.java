// Stand-in for the StartApp SDK's Ad: the ad that a load reports on.
package com.startapp.android.publish;

public class Ad {
}
