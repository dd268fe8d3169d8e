/*
 * Empty final subclass; every member comes from SmartlookBase.
 */
package com.cyvazo.sdk.smartlook;

public final class SmartlookCore extends SmartlookBase {

}
