/*
 * Carries one draft's name, dates, ids, URL, request id and header as strings, together with its
 * document bytes. Each field has one getter and one setter, with no logic beyond assignment.
 */
package bellanor.com.smartcontract.model;

public class Draft_Model {
    /**
     * RequestID links the draft to a request only by value; nothing here checks it.
     */
    String DraftName,DraftDate,DraftID,DraftCreated,DraftURL, RequestID,Header;
    byte[] doc;

    public byte[] getDoc() {
        return doc;
    }

    /**
     * Assigns the caller's array directly, so the model and the caller share the same bytes.
     */
    public void setDoc(byte[] doc) {
        this.doc = doc;
    }

    public String getHeader() {
        return Header;
    }

    public void setHeader(String header) {
        Header = header;
    }

    public String getRequestID() {
        return RequestID;
    }

    public void setRequestID(String requestID) {
        RequestID = requestID;
    }

    public String getDraftURL() {
        return DraftURL;
    }

    public void setDraftURL(String draftURL) {
        DraftURL = draftURL;
    }

    public String getDraftID() {
        return DraftID;
    }

    public void setDraftID(String draftID) {
        DraftID = draftID;
    }

    public String getDraftCreated() {
        return DraftCreated;
    }

    public void setDraftCreated(String draftCreated) {
        DraftCreated = draftCreated;
    }

    public String getDraftName() {
        return DraftName;
    }

    public void setDraftName(String draftName) {
        DraftName = draftName;
    }

    public String getDraftDate() {
        return DraftDate;
    }

    public void setDraftDate(String draftDate) {
        DraftDate = draftDate;
    }
}
