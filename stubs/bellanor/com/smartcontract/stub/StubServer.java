package bellanor.com.smartcontract.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import bellanor.com.smartcontract.Utility;

/**
 * Stand-in for the app's web API, which cannot be had. It answers every call the app makes from
 * its own data file, data.json next to this class, loaded afresh at each start, so every server
 * starts with the same state. It listens on 127.0.0.1 only.
 *
 * <p>Transport: each call is a POST of a JSON object to {@code baseUrl() + <method>}; the reply is
 * {"Success": "true"|"false", "ErrorMessage": "...", "Data": ...}. Every scalar is a JSON string,
 * never JSON null. A failure has Success "false", a readable ErrorMessage and an empty Data object.
 * UserLogin needs no token; every other call needs {"UserToken": <token from UserLogin>} and
 * fails for an unknown one. Filters arrive as "filters": [{"Name": ..., "Value": ...}] with
 * string values; names are matched ignoring case. Dates are yyyy-MM-ddTHH:mm:ss. A document can
 * also be fetched with a plain GET of {@code baseUrl() + "files/<document id>"} (the URL in
 * downloadURL, url, Draft.URL and activity AttachmentUrl links).
 *
 * <p>Calls whose replies the app's parsers already read:
 * <ul>
 * <li>UserLogin {User, Password, Domain?} (encrypted with Utility.encryptString): checks e-mail
 * (any case), password and, when sent, the domain. Success: ErrorMessage = a fresh token, Data =
 * {Domain, UserID, UserName, UserPwd}.</li>
 * <li>getUserDashboardCount: Data = {InProgressContract, RejectedContract, ExecutedContract,
 * ExpiredContract, ContractsToExpire, TerminatedContract (each the length of the matching
 * drill-down list), MyDueTask (open tasks of the user), MyDueObligation, MyOverDueObligation
 * (open tasks not yet due / past due), PendingApprovalObligation (open tasks offering
 * "Approve"), activitiesCount (length of getUserActivity's list), ChartData [{Name, Count}] for
 * In Progress, Rejected, Contracts To Expire, Executed}.</li>
 * <li>getUserDashboardDetails [Filter]: InProgress (requests InProgress or InApproval),
 * Rejected, Executed, TobeExpire (contract status Expiring), Expired, Terminated → [{UID,
 * requestID, Terms: [{TermDisplayName, TermValue}]}]; MyTasks → [{lstDTOWorkflowTasks: [{terms:
 * [{TermName, TermValue}]}]}] with Business_x0020_Unit, ContentType, CreatedBy, CreatedOn,
 * DueDate, Title, Customer_x0020_Name, RequestId (the UID of the task's record), TaskId,
 * ActivityId.</li>
 * <li>getRequest / getContract {RequestId}: {Terms}. getRequestDraft / getContractDraft:
 * {Draft: {Title, CreatedBy, Createdon, ID, URL, doc: {doc: Base64}}} for the latest version,
 * {} when there is none. getRequestContractingParty / getContractContractingParty:
 * {contractingParty: [{Terms}]}. getRequestActivity / getContractActivity {RequestId,
 * ContractID?}: {Activity: [{Title, CreatedOn, description, RejectionReasons, activitySource,
 * AttachmentUrl, orignator: {Name}, attachments: [{Name, downloadURL, url}]}]}, newest first.
 * getRequestDraftHistory / getContractDraftHistory {RequestId}: [{VersionId, Title, CreatedBy,
 * Createdon, CommentsString, URL, doc: {doc}}], newest first. The Request calls answer request
 * UIDs only, the Contract calls contract UIDs only.</li>
 * <li>getAttachment [URL]: {Name, doc: Base64}; the URL is a downloadURL (its part after the
 * last "files/" is the document id).</li>
 * <li>getRequestSearch [SearchSource Request|Contract, SearchText]: the records of that source
 * with SearchText (any case) in their UID or any term value; all of them when the text is empty.
 * Each: {UID, requestID, Title, contractNumber, BUnit, ConType, Author, contractOwner,
 * ReqStatus (Request Status), contractStatus (Contract Status), each "" if none, CSDate (Created),
 * CDate (Effective Date, "" if none)}.</li>
 * <li>getUserActivity [More]: {Activity: [{id, Title, description, CreatedOn}]}, newest first:
 * the user's notifications whose task is still open, or that have no task.</li>
 * <li>getDesignation [businessUnitID]: [{Name, Value}] of that business unit's designations.
 * getUsers [businessUnitID, designations (one id or several, comma-separated)]: [{Name, ID}] of
 * the users with that business unit and designation.</li>
 * </ul>
 *
 * <p>Calls whose shapes are defined here (the task-actions screen uses the same):
 * <ul>
 * <li>getActivityActions [ActivityID]: {activityProperties: {businessUnit, contentType, createdBy,
 * cretedOn, taskTitle, requestID (UID of the record; give it as RequestId to getRequest* or
 * getContract*), contractID (the same UID when the record is a contract, else ""), taskID ("" for
 * a notification without a task)}, actions: [{Name}]} — the actions of the task while it is
 * open, otherwise none.</li>
 * <li>PostAction [TaskID, ActivityID, Action, Comment]: closes the user's open task with one of
 * its actions (any case) and adds an entry to its record's activity log; the task leaves MyTasks
 * and its notification leaves getUserActivity, so the counts change. Data = {TaskID, Status:
 * <action name>}. Unknown task, someone else's or closed task, or an action the task does not
 * offer: failure. ActivityID is accepted and not needed.</li>
 * <li>IsOptionalWorkflowStepExist [TaskID]: {IsExist: "true"|"false"}.</li>
 * <li>getOptionalWorkflowSteps [TaskID]: [{sequence, Title, taskContentType, ID,
 * businessUnitTitle, assignmentCriteria (EmployeeName|Designation|Role|UserDefined),
 * assignedToRole (the designation for Designation, the role for Role), assignedTo (user names,
 * ", "-separated), isStepChecked "true"|"false", Comments}] ([] when the task has none).</li>
 * <li>getBusinessUnit: [{Name, Value}].</li>
 * <li>saveUserDefinedWorkflowSteps [TaskID, Steps]: Steps is a JSON array as a string,
 * [{ID: <step id>, Users: <comma-separated user ids>, Comments}]; stores users (when given) and
 * comments on those steps of the user's open task and marks them checked. A UserDefined step needs
 * at least one user. Data = {Saved: <number of steps>}. Nothing is stored when any step fails.</li>
 * </ul>
 * DeleteToken, AddAttachment and getUserDefinedWorkflowUsers have no caller and are not served.
 *
 * <p>Run: {@code mvn -q compile exec:java} (or {@code -Dexec.args=<port>}); it prints the base
 * URL and the registration key and serves until killed. Tests use {@link #start(int)}.
 */
public class StubServer {

    /**
     * Version part of the registration key; the app sends it back as the login Domain.
     */
    public static final String VERSION = "1_0";

    /**
     * Base path of every call; it holds a hyphen, as a server URL in a registration key may.
     */
    private static final String CONTEXT = "/web-api/";
    private static final String[] CONTRACT_FILTERS = {"InProgress", "Rejected", "Executed", "TobeExpire", "Expired", "Terminated"};

    private interface Handler {
        Object handle(JSONObject pUser, JSONObject pRequest) throws Exception;
    }

    /**
     * A refused call; its message becomes the reply's ErrorMessage.
     */
    private static class Failure extends Exception {
        Failure(String pMessage) {
            super(pMessage);
        }
    }

    private final HttpServer mServer;
    private final JSONObject mData;
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, Handler> mHandlers = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();

    private StubServer(HttpServer pServer, JSONObject pData) {
        mServer = pServer;
        mData = pData;
        mHandlers.put("getUserDashboardCount", this::dashboardCount);
        mHandlers.put("getUserDashboardDetails", this::dashboardDetails);
        mHandlers.put("getRequest", (u, r) -> recordTerms(record(r, "Request", "RequestId")));
        mHandlers.put("getContract", (u, r) -> recordTerms(record(r, "Contract", "RequestId")));
        mHandlers.put("getRequestDraft", (u, r) -> draft(record(r, "Request", "RequestId")));
        mHandlers.put("getContractDraft", (u, r) -> draft(record(r, "Contract", "RequestId")));
        mHandlers.put("getRequestDraftHistory", (u, r) -> draftHistory(record(r, "Request", "RequestId")));
        mHandlers.put("getContractDraftHistory", (u, r) -> draftHistory(record(r, "Contract", "RequestId")));
        mHandlers.put("getRequestContractingParty", (u, r) -> contractingParties(record(r, "Request", "RequestId")));
        mHandlers.put("getContractContractingParty", (u, r) -> contractingParties(record(r, "Contract", "RequestId")));
        mHandlers.put("getRequestActivity", (u, r) -> activityLog(record(r, "Request", "RequestId")));
        mHandlers.put("getContractActivity", (u, r) -> activityLog(record(r, "Contract", "ContractID")));
        mHandlers.put("getAttachment", this::attachment);
        mHandlers.put("getRequestSearch", this::search);
        mHandlers.put("getUserActivity", this::userActivity);
        mHandlers.put("getActivityActions", this::activityActions);
        mHandlers.put("PostAction", this::postAction);
        mHandlers.put("IsOptionalWorkflowStepExist", this::optionalStepExists);
        mHandlers.put("getOptionalWorkflowSteps", this::optionalSteps);
        mHandlers.put("saveUserDefinedWorkflowSteps", this::saveSteps);
        mHandlers.put("getBusinessUnit", this::businessUnits);
        mHandlers.put("getDesignation", this::designations);
        mHandlers.put("getUsers", this::users);
    }

    // ---------------------------------------------------------------------------------------------
    // Public API

    /**
     * Loads data.json and serves it on 127.0.0.1 at the given port (0 = a free one).
     */
    public static StubServer start(int pPort) throws IOException {
        JSONObject lData;
        try (InputStream lIn = StubServer.class.getResourceAsStream("data.json")) {
            if (lIn == null) {
                throw new IOException("data.json is not on the class path next to StubServer");
            }
            lData = new JSONObject(new String(readAll(lIn), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("data.json is not valid JSON: " + e.getMessage(), e);
        }
        HttpServer lHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", pPort), 0);
        final StubServer lServer = new StubServer(lHttp, lData);
        lHttp.createContext(CONTEXT, lServer::exchange);
        lHttp.start();
        return lServer;
    }

    /**
     * The base URL the app appends method names to, ending with "/".
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + CONTEXT;
    }

    /**
     * The key a user enters to point the app at this server: encrypted "VERSION-baseUrl".
     */
    public String registrationKey() {
        return Utility.encryptString(VERSION + "-" + baseUrl());
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] pArgs) throws Exception {
        StubServer lServer = start(pArgs.length > 0 ? Integer.parseInt(pArgs[0]) : 0);
        System.out.println("Stand-in web API at " + lServer.baseUrl());
        System.out.println("Registration key: " + lServer.registrationKey().replace("\n", ""));
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void exchange(HttpExchange pExchange) throws IOException {
        try {
            String lMethod = pExchange.getRequestURI().getPath().substring(CONTEXT.length());
            if ("GET".equalsIgnoreCase(pExchange.getRequestMethod()) && lMethod.startsWith("files/")) {
                serveFile(pExchange, lMethod.substring("files/".length()));
                return;
            }
            String lBody = new String(readAll(pExchange.getRequestBody()), StandardCharsets.UTF_8);
            String lReply;
            synchronized (this) {
                lReply = answer(lMethod, lBody).toString();
            }
            send(pExchange, 200, "application/json; charset=utf-8", lReply.getBytes(StandardCharsets.UTF_8));
        } finally {
            pExchange.close();
        }
    }

    private void serveFile(HttpExchange pExchange, String pId) throws IOException {
        JSONObject lDoc = findById("documents", pId);
        if (lDoc == null) {
            send(pExchange, 404, "text/plain; charset=utf-8", ("No document " + pId).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lName = lDoc.optString("name");
        String lType = lName.endsWith(".pdf") ? "application/pdf" : "text/plain; charset=utf-8";
        pExchange.getResponseHeaders().add("Content-Disposition", "inline; filename=\"" + lName + "\"");
        send(pExchange, 200, lType, documentBytes(lDoc));
    }

    private static void send(HttpExchange pExchange, int pStatus, String pType, byte[] pBody) throws IOException {
        pExchange.getResponseHeaders().add("Content-Type", pType);
        pExchange.sendResponseHeaders(pStatus, pBody.length);
        try (OutputStream lOut = pExchange.getResponseBody()) {
            lOut.write(pBody);
        }
    }

    private static byte[] readAll(InputStream pIn) throws IOException {
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        byte[] lBuffer = new byte[8192];
        int lRead;
        while ((lRead = pIn.read(lBuffer)) != -1) {
            lOut.write(lBuffer, 0, lRead);
        }
        return lOut.toByteArray();
    }

    private JSONObject answer(String pMethod, String pBody) {
        try {
            JSONObject lRequest;
            try {
                lRequest = new JSONObject(pBody);
            } catch (JSONException e) {
                throw new Failure("The request is not a JSON object.");
            }
            if (pMethod.equals("UserLogin")) {
                return login(lRequest);
            }
            Handler lHandler = mHandlers.get(pMethod);
            if (lHandler == null) {
                throw new Failure("Unknown method " + pMethod + ".");
            }
            String lUserID = mTokens.get(lRequest.optString("UserToken"));
            if (lUserID == null) {
                throw new Failure("Your session has expired. Please log in again.");
            }
            return reply("true", "", lHandler.handle(findById("users", lUserID), lRequest));
        } catch (Failure e) {
            return reply("false", e.getMessage(), new JSONObject());
        } catch (Exception e) {
            return reply("false", "The server could not answer: " + e, new JSONObject());
        }
    }

    private static JSONObject reply(String pSuccess, String pMessage, Object pData) {
        try {
            return obj("Success", pSuccess, "ErrorMessage", pMessage).put("Data", pData);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Login

    private JSONObject login(JSONObject pRequest) throws Exception {
        String lEmail = Utility.decryptString(pRequest.optString("User"));
        String lPassword = Utility.decryptString(pRequest.optString("Password"));
        JSONObject lUser = null;
        for (JSONObject lCandidate : list("users")) {
            if (lCandidate.optString("email").equalsIgnoreCase(lEmail)) {
                lUser = lCandidate;
            }
        }
        if (lUser == null || !lUser.optString("password").equals(lPassword)) {
            throw new Failure("Invalid e-mail or password.");
        }
        if (!pRequest.optString("Domain").isEmpty()) {
            String lDomain = Utility.decryptString(pRequest.optString("Domain"));
            if (!lDomain.equalsIgnoreCase(lUser.optString("domain"))) {
                throw new Failure("This account does not belong to the domain of the registration key.");
            }
        }
        byte[] lBytes = new byte[16];
        mRandom.nextBytes(lBytes);
        StringBuilder lToken = new StringBuilder();
        for (byte lByte : lBytes) {
            lToken.append(String.format("%02x", lByte));
        }
        mTokens.put(lToken.toString(), lUser.optString("id"));
        return reply("true", lToken.toString(), obj("Domain", lUser.optString("domain"), "UserID", lUser.optString("id"),
                "UserName", lUser.optString("name"), "UserPwd", lUser.optString("password")));
    }

    // ---------------------------------------------------------------------------------------------
    // Dashboard

    private Object dashboardCount(JSONObject pUser, JSONObject pRequest) throws Exception {
        Map<String, Integer> lCounts = new HashMap<>();
        for (JSONObject lRecord : list("records")) {
            String lFilter = filterOf(lRecord);
            lCounts.put(lFilter, lCounts.containsKey(lFilter) ? lCounts.get(lFilter) + 1 : 1);
        }
        String lNow = now();
        int lOverdue = 0;
        int lApprovals = 0;
        List<JSONObject> lTasks = openTasks(pUser);
        for (JSONObject lTask : lTasks) {
            if (lTask.optString("dueDate").compareTo(lNow) < 0) {
                lOverdue++;
            }
            if (actionNamed(lTask, "Approve") != null) {
                lApprovals++;
            }
        }
        JSONArray lChart = new JSONArray();
        String[][] lSlices = {{"In Progress", "InProgress"}, {"Rejected", "Rejected"}, {"Contracts To Expire", "TobeExpire"}, {"Executed", "Executed"}};
        for (String[] lSlice : lSlices) {
            lChart.put(obj("Name", lSlice[0], "Count", count(lCounts, lSlice[1])));
        }
        return obj("InProgressContract", count(lCounts, "InProgress"), "RejectedContract", count(lCounts, "Rejected"),
                "ExecutedContract", count(lCounts, "Executed"), "ExpiredContract", count(lCounts, "Expired"),
                "ContractsToExpire", count(lCounts, "TobeExpire"), "TerminatedContract", count(lCounts, "Terminated"),
                "MyDueTask", String.valueOf(lTasks.size()), "MyDueObligation", String.valueOf(lTasks.size() - lOverdue),
                "MyOverDueObligation", String.valueOf(lOverdue), "PendingApprovalObligation", String.valueOf(lApprovals),
                "activitiesCount", String.valueOf(notifications(pUser).size())).put("ChartData", lChart);
    }

    private static String count(Map<String, Integer> pCounts, String pFilter) {
        return String.valueOf(pCounts.containsKey(pFilter) ? pCounts.get(pFilter) : 0);
    }

    private Object dashboardDetails(JSONObject pUser, JSONObject pRequest) throws Exception {
        String lFilter = requiredFilter(pRequest, "Filter");
        JSONArray lResult = new JSONArray();
        if (lFilter.equalsIgnoreCase("MyTasks")) {
            JSONArray lRows = new JSONArray();
            for (JSONObject lTask : openTasks(pUser)) {
                lRows.put(new JSONObject().put("terms", taskTerms(lTask)));
            }
            return lResult.put(new JSONObject().put("lstDTOWorkflowTasks", lRows));
        }
        String lKnown = null;
        for (String lName : CONTRACT_FILTERS) {
            if (lName.equalsIgnoreCase(lFilter)) {
                lKnown = lName;
            }
        }
        if (lKnown == null) {
            throw new Failure("Unknown filter " + lFilter + ".");
        }
        for (JSONObject lRecord : list("records")) {
            if (filterOf(lRecord).equals(lKnown)) {
                lResult.put(obj("UID", lRecord.optString("id"), "requestID", lRecord.optString("requestID"))
                        .put("Terms", recordTerms(lRecord).get("Terms")));
            }
        }
        return lResult;
    }

    /**
     * The dashboard filter a record belongs to, from its request or contract status.
     */
    private static String filterOf(JSONObject pRecord) throws JSONException {
        if (isContract(pRecord)) {
            switch (term(pRecord, "Contract Status").toLowerCase(Locale.ROOT)) {
                case "executed": return "Executed";
                case "expiring": return "TobeExpire";
                case "expired": return "Expired";
                case "terminated": return "Terminated";
                default: return "";
            }
        }
        switch (term(pRecord, "Request Status").toLowerCase(Locale.ROOT)) {
            case "inprogress":
            case "inapproval": return "InProgress";
            case "rejected": return "Rejected";
            default: return "";
        }
    }

    private JSONArray taskTerms(JSONObject pTask) throws Exception {
        JSONObject lRecord = findById("records", pTask.optString("record"));
        JSONArray lParties = lRecord.getJSONArray("parties");
        String lCustomer = lParties.length() > 0 ? pairValue(lParties.getJSONArray(0), "Title") : "";
        JSONObject lNotification = notificationOfTask(pTask);
        String[][] lTerms = {
                {"Business_x0020_Unit", term(lRecord, "Business Unit")},
                {"ContentType", term(lRecord, "Content Type")},
                {"CreatedBy", creator(lRecord)},
                {"CreatedOn", pTask.optString("createdOn")},
                {"DueDate", pTask.optString("dueDate")},
                {"Title", pTask.optString("title")},
                {"Customer_x0020_Name", lCustomer},
                {"RequestId", lRecord.optString("id")},
                {"TaskId", pTask.optString("id")},
                {"ActivityId", lNotification == null ? "" : lNotification.optString("id")}};
        JSONArray lResult = new JSONArray();
        for (String[] lTerm : lTerms) {
            lResult.put(obj("TermName", lTerm[0], "TermValue", lTerm[1]));
        }
        return lResult;
    }

    // ---------------------------------------------------------------------------------------------
    // Request and contract details

    /**
     * The record of the given type named by the request's key (ContractID falls back to
     * RequestId).
     */
    private JSONObject record(JSONObject pRequest, String pType, String pKey) throws Exception {
        String lID = pRequest.optString(pKey);
        if (lID.isEmpty()) {
            lID = pRequest.optString("RequestId");
        }
        if (lID.isEmpty()) {
            throw new Failure("No " + pType.toLowerCase(Locale.ROOT) + " was named (RequestId is missing).");
        }
        JSONObject lRecord = findById("records", lID);
        if (lRecord == null || !lRecord.optString("type").equalsIgnoreCase(pType)) {
            throw new Failure("There is no " + pType.toLowerCase(Locale.ROOT) + " with the id " + lID + ".");
        }
        return lRecord;
    }

    private static JSONObject recordTerms(JSONObject pRecord) throws JSONException {
        return new JSONObject().put("Terms", displayTerms(pRecord.getJSONArray("terms")));
    }

    private JSONObject draft(JSONObject pRecord) throws Exception {
        JSONArray lVersions = pRecord.getJSONArray("drafts");
        if (lVersions.length() == 0) {
            return new JSONObject();
        }
        JSONObject lVersion = lVersions.getJSONObject(lVersions.length() - 1);
        JSONObject lDoc = findById("documents", lVersion.optString("document"));
        return new JSONObject().put("Draft", obj("Title", lDoc.optString("name"), "CreatedBy", lVersion.optString("createdBy"),
                "Createdon", lVersion.optString("createdOn"), "ID", lDoc.optString("id"), "URL", fileUrl(lDoc))
                .put("doc", obj("doc", base64(lDoc))));
    }

    private JSONArray draftHistory(JSONObject pRecord) throws Exception {
        JSONArray lVersions = pRecord.getJSONArray("drafts");
        JSONArray lResult = new JSONArray();
        for (int i = lVersions.length() - 1; i >= 0; i--) {
            JSONObject lVersion = lVersions.getJSONObject(i);
            JSONObject lDoc = findById("documents", lVersion.optString("document"));
            lResult.put(obj("VersionId", lVersion.optString("version"), "Title", lDoc.optString("name"),
                    "CreatedBy", lVersion.optString("createdBy"), "Createdon", lVersion.optString("createdOn"),
                    "CommentsString", lVersion.optString("comments"), "URL", fileUrl(lDoc))
                    .put("doc", obj("doc", base64(lDoc))));
        }
        return lResult;
    }

    private static JSONObject contractingParties(JSONObject pRecord) throws JSONException {
        JSONArray lParties = pRecord.getJSONArray("parties");
        JSONArray lResult = new JSONArray();
        for (int i = 0; i < lParties.length(); i++) {
            lResult.put(new JSONObject().put("Terms", displayTerms(lParties.getJSONArray(i))));
        }
        return new JSONObject().put("contractingParty", lResult);
    }

    private JSONObject activityLog(JSONObject pRecord) throws Exception {
        JSONArray lActivities = pRecord.getJSONArray("activities");
        JSONArray lResult = new JSONArray();
        for (int i = lActivities.length() - 1; i >= 0; i--) {
            JSONObject lActivity = lActivities.getJSONObject(i);
            JSONArray lAttachments = new JSONArray();
            JSONArray lDocIDs = lActivity.getJSONArray("attachments");
            for (int j = 0; j < lDocIDs.length(); j++) {
                JSONObject lDoc = findById("documents", lDocIDs.getString(j));
                lAttachments.put(obj("Name", lDoc.optString("name"), "downloadURL", fileUrl(lDoc), "url", fileUrl(lDoc)));
            }
            JSONObject lLinked = findById("documents", lActivity.optString("link"));
            String lLink = lLinked == null ? "" : "<a href=\"" + fileUrl(lLinked) + "\">" + lLinked.optString("name") + "</a>";
            lResult.put(obj("Title", lActivity.optString("title"), "CreatedOn", lActivity.optString("createdOn"),
                    "description", lActivity.optString("description"), "RejectionReasons", lActivity.optString("rejectionReasons"),
                    "activitySource", lActivity.optString("source"), "AttachmentUrl", lLink)
                    .put("orignator", obj("Name", lActivity.optString("originator")))
                    .put("attachments", lAttachments));
        }
        return new JSONObject().put("Activity", lResult);
    }

    private Object attachment(JSONObject pUser, JSONObject pRequest) throws Exception {
        String lURL = requiredFilter(pRequest, "URL");
        int lAt = lURL.lastIndexOf("files/");
        JSONObject lDoc = findById("documents", lAt < 0 ? lURL : lURL.substring(lAt + "files/".length()));
        if (lDoc == null) {
            throw new Failure("The attachment " + lURL + " was not found.");
        }
        return obj("Name", lDoc.optString("name"), "doc", base64(lDoc));
    }

    private Object search(JSONObject pUser, JSONObject pRequest) throws Exception {
        String lSource = requiredFilter(pRequest, "SearchSource");
        if (!lSource.equalsIgnoreCase("Request") && !lSource.equalsIgnoreCase("Contract")) {
            throw new Failure("Search in Request or Contract, not " + lSource + ".");
        }
        String lText = filter(pRequest, "SearchText").trim().toLowerCase(Locale.ROOT);
        JSONArray lResult = new JSONArray();
        for (JSONObject lRecord : list("records")) {
            if (!lRecord.optString("type").equalsIgnoreCase(lSource)) {
                continue;
            }
            boolean lMatch = lRecord.optString("id").toLowerCase(Locale.ROOT).contains(lText);
            JSONArray lTerms = lRecord.getJSONArray("terms");
            for (int i = 0; i < lTerms.length() && !lMatch; i++) {
                lMatch = lTerms.getJSONArray(i).getString(1).toLowerCase(Locale.ROOT).contains(lText);
            }
            if (lMatch) {
                String lNumber = isContract(lRecord) ? term(lRecord, "Contract Number") : term(lRecord, "RequestNumber");
                lResult.put(obj("UID", lRecord.optString("id"), "requestID", lRecord.optString("requestID"),
                        "Title", term(lRecord, "Title"), "contractNumber", lNumber, "BUnit", term(lRecord, "Business Unit"),
                        "ConType", term(lRecord, "Content Type"), "Author", term(lRecord, "Created By"),
                        "contractOwner", term(lRecord, "Contract Owner"), "ReqStatus", term(lRecord, "Request Status"),
                        "contractStatus", term(lRecord, "Contract Status"),
                        "CSDate", term(lRecord, "Created"), "CDate", term(lRecord, "Effective Date")));
            }
        }
        return lResult;
    }

    // ---------------------------------------------------------------------------------------------
    // Notifications and task actions

    private Object userActivity(JSONObject pUser, JSONObject pRequest) throws Exception {
        JSONArray lResult = new JSONArray();
        for (JSONObject lNotification : notifications(pUser)) {
            lResult.put(obj("id", lNotification.optString("id"), "Title", lNotification.optString("title"),
                    "description", lNotification.optString("description"), "CreatedOn", lNotification.optString("createdOn")));
        }
        return new JSONObject().put("Activity", lResult);
    }

    private Object activityActions(JSONObject pUser, JSONObject pRequest) throws Exception {
        String lID = requiredFilter(pRequest, "ActivityID");
        JSONObject lNotification = findById("notifications", lID);
        if (lNotification == null || !lNotification.optString("user").equals(pUser.optString("id"))) {
            throw new Failure("There is no activity with the id " + lID + ".");
        }
        JSONObject lTask = findById("tasks", lNotification.optString("task"));
        JSONObject lRecord = findById("records", lTask == null ? lNotification.optString("record") : lTask.optString("record"));
        JSONObject lProperties = obj("businessUnit", term(lRecord, "Business Unit"), "contentType", term(lRecord, "Content Type"),
                "createdBy", creator(lRecord),
                "cretedOn", lTask == null ? lNotification.optString("createdOn") : lTask.optString("createdOn"),
                "taskTitle", lTask == null ? "" : lTask.optString("title"), "requestID", lRecord.optString("id"),
                "contractID", isContract(lRecord) ? lRecord.optString("id") : "",
                "taskID", lTask == null ? "" : lTask.optString("id"));
        JSONArray lActions = new JSONArray();
        if (lTask != null && isOpen(lTask)) {
            JSONArray lNames = lTask.getJSONArray("actions");
            for (int i = 0; i < lNames.length(); i++) {
                lActions.put(obj("Name", lNames.getString(i)));
            }
        }
        return new JSONObject().put("activityProperties", lProperties).put("actions", lActions);
    }

    private Object postAction(JSONObject pUser, JSONObject pRequest) throws Exception {
        JSONObject lTask = openTask(pUser, requiredFilter(pRequest, "TaskID"));
        String lWanted = requiredFilter(pRequest, "Action");
        String lAction = actionNamed(lTask, lWanted);
        if (lAction == null) {
            throw new Failure("Task " + lTask.optString("id") + " has no action " + lWanted + "; its actions are "
                    + join(lTask.getJSONArray("actions")) + ".");
        }
        String lComment = filter(pRequest, "Comment").trim();
        lTask.put("status", lAction).put("comment", lComment).put("closedOn", now());
        JSONObject lRecord = findById("records", lTask.optString("record"));
        String lDescription = "Task: " + escapeHtml(lTask.optString("title")) + "."
                + (lComment.isEmpty() ? "" : "<br>" + escapeHtml(lComment));
        lRecord.getJSONArray("activities").put(obj("title", lAction + " by " + pUser.optString("name"),
                "createdOn", now(), "description", lDescription, "rejectionReasons", "",
                "source", isContract(lRecord) ? "1" : "0", "originator", pUser.optString("name"), "link", "")
                .put("attachments", new JSONArray()));
        return obj("TaskID", lTask.optString("id"), "Status", lAction);
    }

    private Object optionalStepExists(JSONObject pUser, JSONObject pRequest) throws Exception {
        JSONObject lTask = userTask(pUser, requiredFilter(pRequest, "TaskID"));
        return obj("IsExist", String.valueOf(lTask.getJSONArray("optionalSteps").length() > 0));
    }

    private Object optionalSteps(JSONObject pUser, JSONObject pRequest) throws Exception {
        JSONObject lTask = userTask(pUser, requiredFilter(pRequest, "TaskID"));
        JSONArray lResult = new JSONArray();
        for (JSONObject lStep : list(lTask.getJSONArray("optionalSteps"))) {
            JSONObject lUnit = findById("businessUnits", lStep.optString("businessUnit"));
            JSONObject lDesignation = findById("designations", lStep.optString("designation"));
            List<String> lNames = new ArrayList<>();
            JSONArray lUsers = lStep.getJSONArray("users");
            for (int i = 0; i < lUsers.length(); i++) {
                lNames.add(findById("users", lUsers.getString(i)).optString("name"));
            }
            lResult.put(obj("sequence", lStep.optString("sequence"), "Title", lStep.optString("title"),
                    "taskContentType", lStep.optString("contentType"), "ID", lStep.optString("id"),
                    "businessUnitTitle", lUnit == null ? "" : lUnit.optString("name"),
                    "assignmentCriteria", lStep.optString("criteria"),
                    "assignedToRole", lDesignation == null ? lStep.optString("role") : lDesignation.optString("name"),
                    "assignedTo", join(new JSONArray(lNames)), "isStepChecked", lStep.optString("checked"),
                    "Comments", lStep.optString("comments")));
        }
        return lResult;
    }

    private Object saveSteps(JSONObject pUser, JSONObject pRequest) throws Exception {
        JSONObject lTask = openTask(pUser, requiredFilter(pRequest, "TaskID"));
        JSONArray lChoices;
        try {
            lChoices = new JSONArray(requiredFilter(pRequest, "Steps"));
        } catch (JSONException e) {
            throw new Failure("Steps is not a JSON array of steps.");
        }
        // Everything is checked before anything is stored, so a refused call changes nothing.
        Map<JSONObject, JSONObject> lChanges = new LinkedHashMap<>();
        for (JSONObject lChoice : list(lChoices)) {
            JSONObject lStep = null;
            for (JSONObject lCandidate : list(lTask.getJSONArray("optionalSteps"))) {
                if (lCandidate.optString("id").equals(lChoice.optString("ID"))) {
                    lStep = lCandidate;
                }
            }
            if (lStep == null) {
                throw new Failure("Task " + lTask.optString("id") + " has no optional step " + lChoice.optString("ID") + ".");
            }
            JSONArray lUsers = new JSONArray();
            for (String lUserID : lChoice.optString("Users").split(",")) {
                if (lUserID.trim().isEmpty()) {
                    continue;
                }
                if (findById("users", lUserID.trim()) == null) {
                    throw new Failure("There is no user with the id " + lUserID.trim() + ".");
                }
                lUsers.put(lUserID.trim());
            }
            if (lUsers.length() == 0 && lStep.optString("criteria").equalsIgnoreCase("UserDefined")) {
                throw new Failure("Choose at least one user for the step " + lStep.optString("title") + ".");
            }
            lChanges.put(lStep, obj("comments", lChoice.optString("Comments")).put("users", lUsers));
        }
        for (Map.Entry<JSONObject, JSONObject> lChange : lChanges.entrySet()) {
            JSONObject lStep = lChange.getKey();
            if (lChange.getValue().getJSONArray("users").length() > 0) {
                lStep.put("users", lChange.getValue().getJSONArray("users"));
            }
            lStep.put("comments", lChange.getValue().optString("comments")).put("checked", "true");
        }
        return obj("Saved", String.valueOf(lChanges.size()));
    }

    // ---------------------------------------------------------------------------------------------
    // Assignment lists

    private Object businessUnits(JSONObject pUser, JSONObject pRequest) throws Exception {
        JSONArray lResult = new JSONArray();
        for (JSONObject lUnit : list("businessUnits")) {
            lResult.put(obj("Name", lUnit.optString("name"), "Value", lUnit.optString("id")));
        }
        return lResult;
    }

    private Object designations(JSONObject pUser, JSONObject pRequest) throws Exception {
        String lUnit = knownBusinessUnit(pRequest);
        JSONArray lResult = new JSONArray();
        for (JSONObject lDesignation : list("designations")) {
            if (lDesignation.optString("businessUnit").equals(lUnit)) {
                lResult.put(obj("Name", lDesignation.optString("name"), "Value", lDesignation.optString("id")));
            }
        }
        return lResult;
    }

    private Object users(JSONObject pUser, JSONObject pRequest) throws Exception {
        String lUnit = knownBusinessUnit(pRequest);
        List<String> lDesignations = new ArrayList<>();
        for (String lID : requiredFilter(pRequest, "designations").split(",")) {
            lDesignations.add(lID.trim());
        }
        JSONArray lResult = new JSONArray();
        for (JSONObject lUser : list("users")) {
            if (lUser.optString("businessUnit").equals(lUnit) && lDesignations.contains(lUser.optString("designation"))) {
                lResult.put(obj("Name", lUser.optString("name"), "ID", lUser.optString("id")));
            }
        }
        return lResult;
    }

    private String knownBusinessUnit(JSONObject pRequest) throws Exception {
        String lID = requiredFilter(pRequest, "businessUnitID");
        if (findById("businessUnits", lID) == null) {
            throw new Failure("There is no business unit with the id " + lID + ".");
        }
        return lID;
    }

    // ---------------------------------------------------------------------------------------------
    // Data helpers

    private List<JSONObject> list(String pName) {
        return list(mData.optJSONArray(pName));
    }

    /**
     * The objects of the array (none for a missing array).
     */
    private static List<JSONObject> list(JSONArray pArray) {
        List<JSONObject> lResult = new ArrayList<>();
        for (int i = 0; pArray != null && i < pArray.length(); i++) {
            if (pArray.optJSONObject(i) != null) {
                lResult.add(pArray.optJSONObject(i));
            }
        }
        return lResult;
    }

    /**
     * The entry of the named list with that id, or null.
     */
    private JSONObject findById(String pList, String pID) {
        for (JSONObject lEntry : list(pList)) {
            if (lEntry.optString("id").equals(pID)) {
                return lEntry;
            }
        }
        return null;
    }

    /**
     * Builds an object from alternating keys and string values.
     */
    private static JSONObject obj(String... pKeysAndValues) throws JSONException {
        JSONObject lResult = new JSONObject();
        for (int i = 0; i < pKeysAndValues.length; i += 2) {
            lResult.put(pKeysAndValues[i], pKeysAndValues[i + 1] == null ? "" : pKeysAndValues[i + 1]);
        }
        return lResult;
    }

    private static JSONArray displayTerms(JSONArray pPairs) throws JSONException {
        JSONArray lResult = new JSONArray();
        for (int i = 0; i < pPairs.length(); i++) {
            JSONArray lPair = pPairs.getJSONArray(i);
            lResult.put(obj("TermDisplayName", lPair.getString(0), "TermValue", lPair.getString(1)));
        }
        return lResult;
    }

    private static String pairValue(JSONArray pPairs, String pName) throws JSONException {
        for (int i = 0; i < pPairs.length(); i++) {
            if (pPairs.getJSONArray(i).getString(0).equalsIgnoreCase(pName)) {
                return pPairs.getJSONArray(i).getString(1);
            }
        }
        return "";
    }

    private static String term(JSONObject pRecord, String pName) throws JSONException {
        return pairValue(pRecord.getJSONArray("terms"), pName);
    }

    private static String creator(JSONObject pRecord) throws JSONException {
        return isContract(pRecord) ? term(pRecord, "Contract Owner") : term(pRecord, "Created By");
    }

    private static boolean isContract(JSONObject pRecord) {
        return pRecord.optString("type").equalsIgnoreCase("Contract");
    }

    private static boolean isOpen(JSONObject pTask) {
        return pTask.optString("status").equalsIgnoreCase("Open");
    }

    private List<JSONObject> openTasks(JSONObject pUser) {
        List<JSONObject> lResult = new ArrayList<>();
        for (JSONObject lTask : list("tasks")) {
            if (lTask.optString("user").equals(pUser.optString("id")) && isOpen(lTask)) {
                lResult.add(lTask);
            }
        }
        return lResult;
    }

    /**
     * The user's notifications without a task or with an open one, newest first.
     */
    private List<JSONObject> notifications(JSONObject pUser) {
        List<JSONObject> lResult = new ArrayList<>();
        for (JSONObject lNotification : list("notifications")) {
            JSONObject lTask = findById("tasks", lNotification.optString("task"));
            if (lNotification.optString("user").equals(pUser.optString("id")) && (lTask == null || isOpen(lTask))) {
                lResult.add(lNotification);
            }
        }
        Collections.sort(lResult, (a, b) -> b.optString("createdOn").compareTo(a.optString("createdOn")));
        return lResult;
    }

    private JSONObject notificationOfTask(JSONObject pTask) {
        for (JSONObject lNotification : list("notifications")) {
            if (lNotification.optString("task").equals(pTask.optString("id"))) {
                return lNotification;
            }
        }
        return null;
    }

    /**
     * The task with that id assigned to the user; otherwise a failure.
     */
    private JSONObject userTask(JSONObject pUser, String pID) throws Exception {
        JSONObject lTask = findById("tasks", pID);
        if (lTask == null || !lTask.optString("user").equals(pUser.optString("id"))) {
            throw new Failure("There is no task with the id " + pID + " assigned to you.");
        }
        return lTask;
    }

    private JSONObject openTask(JSONObject pUser, String pID) throws Exception {
        JSONObject lTask = userTask(pUser, pID);
        if (!isOpen(lTask)) {
            throw new Failure("Task " + pID + " is already closed (" + lTask.optString("status") + ").");
        }
        return lTask;
    }

    /**
     * The task's action with that name in its own spelling, or null.
     */
    private static String actionNamed(JSONObject pTask, String pName) throws JSONException {
        JSONArray lActions = pTask.getJSONArray("actions");
        for (int i = 0; i < lActions.length(); i++) {
            if (lActions.getString(i).equalsIgnoreCase(pName.trim())) {
                return lActions.getString(i);
            }
        }
        return null;
    }

    private static String filter(JSONObject pRequest, String pName) {
        JSONArray lFilters = pRequest.optJSONArray("filters");
        for (int i = 0; lFilters != null && i < lFilters.length(); i++) {
            JSONObject lFilter = lFilters.optJSONObject(i);
            if (lFilter != null && lFilter.optString("Name").equalsIgnoreCase(pName)) {
                return lFilter.optString("Value");
            }
        }
        return "";
    }

    private static String requiredFilter(JSONObject pRequest, String pName) throws Failure {
        String lValue = filter(pRequest, pName);
        if (lValue.trim().isEmpty()) {
            throw new Failure("The filter " + pName + " is required.");
        }
        return lValue.trim();
    }

    private String fileUrl(JSONObject pDoc) {
        return baseUrl() + "files/" + pDoc.optString("id");
    }

    private static byte[] documentBytes(JSONObject pDoc) {
        return pDoc.has("base64") ? Base64.getDecoder().decode(pDoc.optString("base64"))
                : pDoc.optString("text").getBytes(StandardCharsets.UTF_8);
    }

    private static String base64(JSONObject pDoc) {
        return Base64.getEncoder().encodeToString(documentBytes(pDoc));
    }

    private static String join(JSONArray pValues) throws JSONException {
        StringBuilder lResult = new StringBuilder();
        for (int i = 0; i < pValues.length(); i++) {
            lResult.append(i == 0 ? "" : ", ").append(pValues.getString(i));
        }
        return lResult.toString();
    }

    private static String escapeHtml(String pText) {
        return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }
}
