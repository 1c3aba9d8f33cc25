// Stand-in for the Tencent Cloud OCR SDK (com.tencent.ocr.sdk): no camera capture or cloud OCR here, so recognition fails; only the members this app calls.
package com.tencent.ocr.sdk.entity;

/** What the cloud reads from an ID card: front side name to address, back side authority and validity. */
public class IdCardOcrResult {
    private String name;
    private String idNum;
    private String nation;
    private String address;
    private String authority;
    private String validDate;

    public String getName() { return name; }
    public String getIdNum() { return idNum; }
    public String getNation() { return nation; }
    public String getAddress() { return address; }
    public String getAuthority() { return authority; }
    public String getValidDate() { return validDate; }
}
