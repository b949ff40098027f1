/*
 * Describes one version of a draft. Its id, title, creation date, author, comments and URL are
 * strings, and the document content is a byte array.
 */
package bellanor.com.smartcontract.model;

public class DraftVersionHistory_Model {
    /**
     * Unset text fields read back as null.
     */
    String VersionId,Title,Createdon,CreatedBy,CommentsString,URL;
    byte[] doc;

    public byte[] getDoc() {
        return doc;
    }

    /**
     * Keeps the given array itself rather than a copy, so changing its bytes afterwards also
     * changes what getDoc returns.
     */
    public void setDoc(byte[] doc) {
        this.doc = doc;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getCommentsString() {
        return CommentsString;
    }

    public void setCommentsString(String commentsString) {
        CommentsString = commentsString;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    public String getCreatedon() {
        return Createdon;
    }

    public void setCreatedon(String createdon) {
        Createdon = createdon;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getVersionId() {
        return VersionId;
    }

    public void setVersionId(String versionId) {
        VersionId = versionId;
    }
}
