package bellanor.com.smartcontract.model;

/**
 * One attachment of an activity log entry: its file name and the URL sent to getAttachment.
 */
public class Attachments_Model {

    String Name;
    String DownloadURL;
    String Url;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDownloadURL() {
        return DownloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        DownloadURL = downloadURL;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
