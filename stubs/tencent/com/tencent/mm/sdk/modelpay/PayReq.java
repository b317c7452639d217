// Stand-in for the Tencent WeChat SDK's PayReq (billing): a payment request; the app sets no fields.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
}
