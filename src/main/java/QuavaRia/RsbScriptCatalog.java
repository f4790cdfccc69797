/*
 * Serves fixed XML script texts by name from catalogs built once, when the class is first
 * initialized. The static block registers one catalog under the uppercased key GOOGLESHEETS,
 * holding sixteen script bodies keyed by uppercase file-style names ending in .RSD or .RSB.
 * Callers get an instance through load or getDefault, which point that instance's scripts table at
 * the shared catalog table. They then query it with getScript, hasScript or getScriptNames.
 * Catalog and script names are both matched case-insensitively by uppercasing the caller's text
 * before lookup, so stored keys must stay uppercase.
 */
package QuavaRia;

import java.util.Enumeration;
import java.util.Hashtable;

public class RsbScriptCatalog {
	/**
	 * Maps an uppercased catalog name to its table of script name to script text. It is filled
	 * only by the static initializer, and load reads it for every instance.
	 */
	private static Hashtable<String, Hashtable<String, String>> catalogs = new Hashtable<String, Hashtable<String, String>>();
	
	static {
    // The table is registered in catalogs before any script is added. This works because catalogs
    // keeps a reference to this same object, so every later put into hshScripts shows up under the
    // GOOGLESHEETS key.
    Hashtable<String, String> hshScripts;
    hshScripts = new Hashtable<String, String>();
    // The catalog key is uppercased here because load uppercases its argument before lookup. A
    // mixed-case key would never match.
    catalogs.put("GoogleSheets".toUpperCase(), hshScripts);
		// Each key is an uppercase literal because getScript uppercases the requested name; for
		// example "spreadsheets.rsd" becomes "SPREADSHEETS.RSD" and finds this entry. This script
		// declares seven read-only columns with Id as the key, sets operation, calls the core op
		// and pushes each result item from toout.
		hshScripts.put("SPREADSHEETS.RSD",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"Spreadsheets\" description=\"Returns a list of a user's spreadsheets and their relevant information.\">    <!-- Column definitions -->    <attr name=\"Id\"          xs:type=\"string\" readonly=\"true\" key=\"true\"      desc=\"The assigned Id of the spreadsheet.\" />    <attr name=\"Name\"        xs:type=\"string\" readonly=\"true\" required=\"true\" desc=\"The name of this spreadsheet.\"/>    <attr name=\"FeedLink\"    xs:type=\"string\" readonly=\"true\" required=\"true\" desc=\"The feed link of the spreadsheet.\"/>    <attr name=\"AuthorName\"  xs:type=\"string\" readonly=\"true\" required=\"true\" desc=\"The name of the author of this spreadsheet.\"/>    <attr name=\"AuthorEmail\" xs:type=\"string\" readonly=\"true\" required=\"true\" desc=\"The email of the author of this spreadsheet.\"/>    <attr name=\"Updated\"     xs:type=\"string\" readonly=\"true\" required=\"true\" desc=\"The last updated date and time of this spreadsheet.\"/>    <attr name=\"Weblink\"     xs:type=\"string\" readonly=\"true\" required=\"true\" desc=\"Link to the spreadsheet.\"/>    </rsb:info>    <!-- Operation definitions -->  <rsb:script method=\"GET\">    <rsb:set attr=\"operation\" value=\"googleSheetListSpreadsheets\" />    <rsb:call op=\"googlesheetsadoGoogleSheetsAdoCore\" out=\"toout\" ignoreprefix=\"ggl\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>  </rsb:script>");
		
		 // Unlike the other scripts, this one declares no columns and its call has no push
		 // element. The call's results are therefore not pushed out as items the way the other
		 // scripts push them.
		 hshScripts.put("SYS_CONNECT.RSD",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">  </rsb:info>    <rsb:set attr=\"Operation\" value=\"googleSheetListSpreadsheets\" />  <rsb:call op=\"googlesheetsadoGoogleSheetsAdoCore\" out=\"toout\" ignoreprefix=\"ggl\"/>    \t</rsb:script>");
		
			 // Holds four nested scripts, one per method: GET, MERGE, POST and DELETE. Each sets
			 // action to Get, Merge, Post or Delete before the same googlesheetsadoSysData call,
			 // so the method selects the action passed along.
			 hshScripts.put("SYS_DATA.RSD",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">    <rsb:info title=\"sys_data\" description=\"This is a system table that provides data from the specified Google spreadsheet. Normally you do not use this table directly. It is used when you access data from custom lists.\">    <input name=\"*\"          desc=\"Input varies depending on the table.\" />    <input name=\"Table\"      desc=\"The name of the table.\" required=\"true\" />  </rsb:info><!-- Operation definitions -->  <rsb:script method=\"GET\">     <rsb:set attr=\"action\" value=\"Get\" />    <rsb:call op=\"googlesheetsadoSysData\" out=\"toout\" ignoreprefix=\"ggl\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>  <rsb:script method=\"MERGE\">    <rsb:set attr=\"action\" value=\"Merge\" />    <rsb:call op=\"googlesheetsadoSysData\" out=\"toout\" ignoreprefix=\"ggl\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>  <rsb:script method=\"POST\">    <rsb:set attr=\"action\" value=\"Post\" />    <rsb:call op=\"googlesheetsadoSysData\" out=\"toout\" ignoreprefix=\"ggl\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>  <rsb:script method=\"DELETE\">    <rsb:set attr=\"action\" value=\"Delete\" />    <rsb:call op=\"googlesheetsadoSysData\" out=\"toout\" ignoreprefix=\"ggl\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script></rsb:script>");
		 
		 	// Declares the five metadata columns returned for a table, including two typed as
		 	// boolean, and takes the table to describe through the TableName input.
		 	hshScripts.put("SYS_TABLECOLUMNS.RSD",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"sys_tablecolumns\" description=\"This is a system table that lists the metadata of the table columns.\">    <attr name=\"ColumnName\" desc=\"The name of the column.\" />    <attr name=\"IsKey\" desc=\"Whether or not the column is a key.\" xs:type=\"boolean\" />    <attr name=\"SystemDataType\" desc=\"The data type of the column.\" />    <attr name=\"IsReadOnly\" desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" />    <attr name=\"Description\" desc=\"The description of the column.\" />    <input name=\"TableName\" desc=\"The name of the table to describe.\" />  </rsb:info>  <rsb:call op=\"googlesheetsadoSysTableColumns\" out=\"toout\" ignoreprefix=\"ggl\">    <rsb:push item=\"toout\"/>  </rsb:call></rsb:script>");
		 
		 	// Declares five columns with only TableName described, and sets no operation attribute
		 	// before calling googlesheetsadoSysTables.
		 	hshScripts.put("SYS_TABLES.RSD",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"sys_tables\" description=\"Lists the name of all worksheets contained within all spreadsheets.\">  <attr name=\"Id\" />  <attr name=\"SchemaName\" />  <attr name=\"CatalogName\" />  <attr name=\"Type\" />  <attr name=\"TableName\" desc=\"The name of the table.\" />  </rsb:info>  <rsb:call op=\"googlesheetsadoSysTables\" out=\"toout\" ignoreprefix=\"ggl\">    <rsb:push item=\"toout\"/>  </rsb:call></rsb:script>");
		 
		 	// Contains only an info block with a TableName input and no call element, so this
		 	// entry has no operation call.
		 	hshScripts.put("SYS_VIEWS.RSD",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"sys_tables\" description=\"TODO\">    <input name=\"TableName\" desc=\"The name of the table to filter.\" />  </rsb:info></rsb:script>");
		 
		 	// Both size inputs declare a default of 10, so leaving them out asks for a 10 by 10
		 	// worksheet. The name input is required.
		 	hshScripts.put("ADDWORKSHEET.RSB",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"Add Worksheet\" description=\"Add a worksheet to an existing Google spreadsheet.\">\t    <input  name=\"Worksheet\"  desc=\"The name for the newly created worksheet.\" required=\"true\"/>    <input  name=\"NumColumns\" desc=\"Indicates the number of columns to be created in the worksheet.\" default=\"10\"/>    <input  name=\"NumRows\"    desc=\"Indicates the number of rows to be created in the worksheet.\"    default=\"10\"/>        <output name=\"Success\" desc=\"This value shows whether the operation was successful or not.\" /> \t  </rsb:info>   \t<rsb:set attr=\"Operation\" value=\"googleSheetAddWorksheet\" />    <rsb:call op=\"googlesheetsadoGoogleSheetsAdoCore\" out=\"toout\" ignoreprefix=\"ggl\">      <rsb:push item=\"toout\"/>   \t</rsb:call>\t</rsb:script>");
		 
		 	// Takes three required inputs and sets Operation to googleAuth before the core call,
		 	// which is where its AuthToken output comes from.
		 	hshScripts.put("AUTHENTICATE.RSB",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">\t<rsb:info title=\"Authenticate\" description=\"Authenticate to the Google Spreadsheets service.\">\t\t<input name=\"User\" description=\"The username used to authenticate with Google.\" required=true /> \t\t<input name=\"Password\" description=\"The password used to authenticate with Google.\" required=true /> \t\t<input name=\"Service\" description=\"The service identifier to authenticate with (e.g., Blogger, Calendar, Docs, or Spreadsheets).\" required=true /> \t\t\t\t<output name=\"AuthToken\" desc=\"The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.\"/> \t</rsb:info>\t<rsb:set attr=\"Operation\" value=\"googleAuth\" />  <rsb:call op=\"googlesheetsadoGoogleSheetsAdoCore\" out=\"toout\" ignoreprefix=\"ggl\">    <rsb:push item=\"toout\" />  </rsb:call></rsb:script>");
		 
		 	// Sets type to Spreadsheet before Operation, so the googleDocsCreate operation
		 	// receives the kind of document to create along with the required Name input.
		 	hshScripts.put("CREATESPREADSHEET.RSB",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"Create Spreadsheet\" description=\"Allows you to create a new spreadsheet in you Google Documents. The Spreadsheets API must be enabled in the APIs console.\">\t    <input name=\"Name\"       desc=\"Name assigned to the new document on Google.\" required=\"true\" />    <input name=\"FolderName\" desc=\"Name of the folder where the document is to be located.\" />    <output name=\"Success\"   desc=\"Indication that the operation was successfully completed.\"  />    <output name=\"Id\"        desc=\"The Id assigned to the document.\" />    <output name=\"Title\"     desc=\"The title for the document.\" />    <output name=\"Kind\"      desc=\"The type of document (document, spreadsheet, presentation, or pdf).\" />    <output name=\"Label\"     desc=\"Label associated with the document (e.g., starred).\" />    <output name=\"ACLLink\"   desc=\"Link to the document&apos;s ACL feed.\" />    <output name=\"PDFLink\"   desc=\"Link to the PDF version of the file.\" />    <output name=\"WebLink\"   desc=\"The URL that represents a Web link to this document.\" />\t  </rsb:info>\t  <rsb:set attr=\"type\" value=\"Spreadsheet\" />  <rsb:set attr=\"Operation\" value=\"googleDocsCreate\" />  <rsb:call op=\"googlesheetsadoGoogleSheetsAdoCore\" out=\"toout\" ignoreprefix=\"ggl\">    <rsb:push item=\"toout\"/>  </rsb:call>\t</rsb:script>");
		 
		 	// Copies the Worksheet input into SheetName, with def supplying a fallback when the
		 	// input is absent. The core call then gets the sheet name under that attribute.
		 	hshScripts.put("DELETEWORKSHEET.RSB",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"DeleteWorksheet\" description=\"Deletes a worksheet in an existing Google spreadsheet.\">\t    <input  name=\"Worksheet\"  desc=\"The name for the newly created worksheet.\" required=\"true\"/>        <output name=\"Success\" desc=\"This value shows whether the operation was successful or not.\" /> \t  </rsb:info>   \t<rsb:set attr=\"Operation\" value=\"googleSheetDeleteWorksheet\" />    <rsb:set attr=\"SheetName\" value=\"[_input.Worksheet | def('')]\" />    <rsb:call op=\"googlesheetsadoGoogleSheetsAdoCore\" out=\"toout\" ignoreprefix=\"ggl\">      <rsb:push item=\"toout\"/>   \t</rsb:call>\t</rsb:script>");
		 
		 	// The check picks the output format. When the DocumentType input is present it is
		 	// copied into format, and otherwise format is set to PDF, matching the input's
		 	// declared default.
		 	hshScripts.put("DOWNLOADDOCUMENT.RSB",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">\t<rsb:info title=\"Download Document\" description=\"Google Docs: Download a document in a specific format.\">\t\t\t<input name=\"ID\" description=\"The Id  of the document to be downloaded. This value is returned from the Docs table or the UploadDocuments stored procedure.  Providing this instead of 'Name' saves on traffic to the Google server.\" /> \t\t<input name=\"Title\" description=\"The name of the document. Required if Id is not specified.\" /> \t\t<input name=\"DocumentType\" description=\"The type of the downloaded file.  Values include: CSV, DOC, HTML, ODS, ODT, PDF, PPT, RTF, PNG, SWF, TSV, TXT, XLS, and ZIP.  Defaults to PDF.\" default=\"PDF\" /> \t\t<input name=\"PDFLink\" description=\"Specify this value only if downloading a PDF document.\" /> \t\t<input name=\"LocalFile\" description=\"The path where the downloaded file will be stored.\" /> \t\t<input name=\"Sheet\" description=\"The # of the sheet to be downloaded. This is required when exporting a spreadsheet in either CSV or TSV format. This is a 0-based index.\" default=\"0\" /> \t\t\t\t<output name=\"Format\" desc=\"The format of the downloaded file.\"/> \t\t<output name=\"LocalFile\" desc=\"The path where the downloaded file is stored.\"/> \t\t<output name=\"Size\" desc=\"The size of the downloaded document.\" xs:type=long/> \t\t<output name=\"Success\" desc=\"Indication that the operation was successfully completed.\"/> \t\t</rsb:info>    <rsb:check attr='_input.DocumentType'>    <rsb:set attr='format' value='[_input.DocumentType]' />    <rsb:else>      <rsb:set attr='format' value='PDF' />    </rsb:else>  </rsb:check>\t\t<rsb:set attr=\"Operation\" value=\"googleDocsExport\" />  <rsb:call op=\"googlesheetsadoGoogleSheetsAdoCore\" out=\"toout\" ignoreprefix=\"ggl\">    <rsb:push item=\"toout\"/>\t</rsb:call>\t</rsb:script>");
		 
		 	// Setting grant_type to CODE makes the googlesheetsadoOAuth call exchange a
		 	// Verifier-based grant. The refresh script below uses the same call with REFRESH.
		 	hshScripts.put("GETOAUTHACCESSTOKEN.RSB",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"Get OAuth Access Token\" description=\"Obtains the OAuth access token to be used for authentication with various Google services.\">    <input name=\"AuthMode\"       desc=\"The type of authentication mode to use.\" values=\"APP, WEB\" default=\"WEB\" required=true/>    <input name=\"Verifier\"       desc=\"The verifier code returned by Google after permissions have been granted for the app to connect.  WEB AuthMode only.\" />    <input name=\"Scope\"          desc=\"The scope of access to Google APIs.  By default, access to all APIs used by this data provider will be specified.\" default=\"https://spreadsheets.google.com/feeds https://docs.google.com/feeds\" required=true/>    <input name=\"CallbackURL\"    desc=\"Determines where the response is sent. The value of this parameter must exactly match one of the values registered in the APIs Console (including the HTTP or HTTPS schemes, capitalization, and trailing '/').\" />    <input name=\"ApprovalPrompt\" desc=\"Indicates if the user should be re-prompted for consent. The default is AUTO, so a given user should only see the consent page for a given set of scopes the first time through the sequence. If the value is FORCE, then the user sees a consent page even if they have previously given consent to your application for a given set of scopes.\" values=\"AUTO,FORCE\" default=\"AUTO\" required=true/>    <input name=\"AccessType\"     desc=\"Indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" Values=\"ONLINE,OFFLINE\" default=\"ONLINE\" required=true />    <input name=\"State\"          desc=\"Indicates any state which may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to the Google authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" />    <output name=\"OAuthAccessToken\"  desc='The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.'/>    <output name=\"OAuthRefreshToken\" desc='A token that may be used to obtain a new access token.'/>    <output name=\"ExpiresIn\"         desc='The remaining lifetime on the access token.'/>      </rsb:info>  <rsb:set attr=\"grant_type\" value=\"CODE\" />  <rsb:set attr=\"Operation\" value=\"googleAuth\" />  <rsb:call op=\"googlesheetsadoOAuth\" out=\"toout\" ignoreprefix=\"ggl\">    <rsb:push item=\"toout\" />  </rsb:call>\t</rsb:script>");
		 
		 	// Sets response_type to CODE and uses a separate operation name,
		 	// googleGetUserAuthorizationURL, on the same OAuth op. Its single URL output comes
		 	// from that call.
		 	hshScripts.put("GETOAUTHAUTHORIZATIONURL.RSB",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"Get OAuth Authorization URL\" description=\"Obtains the OAuth authorization URL for authentication with various Google services.\">      <input name=\"Scope\"          desc=\"The scope of access to Google APIs.  By default, access to all APIs used by this data provider will be specified.\" default=\"https://docs.google.com/feeds/ https://spreadsheets.google.com/feeds\" required=true/>    <input name=\"CallbackURL\"    desc=\"Determines where the response is sent. The value of this parameter must exactly match one of the values registered in the APIs Console (including the HTTP or HTTPS schemes, capitalization, and trailing '/').\" />    <input name=\"ApprovalPrompt\" desc=\"Indicates if the user should be re-prompted for consent. The default is AUTO, so a given user should only see the consent page for a given set of scopes the first time through the sequence. If the value is FORCE, then the user sees a consent page even if they have previously given consent to your application for a given set of scopes.\" values=\"AUTO,FORCE\" default=\"AUTO\" required=true/>    <input name=\"AccessType\"     desc=\"Indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" Values=\"ONLINE,OFFLINE\" default=\"ONLINE\" required=true />    <input name=\"State\"          desc=\"Indicates any state which may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to the Google authorization server and back. Uses include redirecting the user to the correct resource in your site, nonces, and cross-site-request-forgery mitigations.\" />    <output name=\"URL\"           desc='The URL to complete user authentication.'/>      </rsb:info>  <rsb:set attr=\"response_type\" value=\"CODE\" />  <rsb:set attr=\"Operation\" value=\"googleGetUserAuthorizationURL\" />  <rsb:call op=\"googlesheetsadoOAuth\" out=\"toout\" ignoreprefix=\"ggl\">    <rsb:push item=\"toout\" />  </rsb:call>\t</rsb:script>");
		 
		 	// Differs from the access-token script only in its required OAuthRefreshToken input
		 	// and in setting grant_type to REFRESH, so the shared googleAuth operation is steered
		 	// by that value.
		 	hshScripts.put("REFRESHOAUTHACCESSTOKEN.RSB",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"Refresh OAuth Access Token\" description=\"Obtains the OAuth access token to be used for authentication with various Google services.\">    <input name=\"OAuthRefreshToken\"  desc=\"The refresh token returned from the original authorization code exchange.\" required=true />    <output name=\"OAuthAuthToken\"    desc='The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.'/>    <output name=\"OAuthRefreshToken\" desc='A token that may be used to obtain a new access token.'/>    <output name=\"ExpiresIn\"         desc='The remaining lifetime on the access token.'/>  </rsb:info>  <rsb:set attr=\"grant_type\" value=\"REFRESH\" />  <rsb:set attr=\"Operation\" value=\"googleAuth\" />  <rsb:call op=\"googlesheetsadoOAuth\" out=\"toout\" ignoreprefix=\"ggl\">    <rsb:push item=\"toout\" />  </rsb:call>\t</rsb:script>");
		 
		 	// The only script whose ignoreprefix lists two prefixes, ggl and rss. Both OldName and
		 	// NewName are required inputs.
		 	hshScripts.put("RENAMEWORKSHEET.RSB",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"Rename Worksheet\" description=\"Rename a worksheet in an existing Google spreadsheet.\">\t    <input  name=\"OldName\"    desc=\"The old name of the worksheet.\" required=\"true\"/>    <input  name=\"NewName\"    desc=\"The new name for the worksheet.\" required=\"true\"/>        <output name=\"Success\" desc=\"Whether the operation was successful or not.\" /> \t  </rsb:info>   \t<rsb:set attr=\"Operation\" value=\"googleSheetRenameWorksheet\" />    <rsb:call op=\"googlesheetsadoGoogleSheetsAdoCore\" out=\"toout\" ignoreprefix=\"ggl,rss\">      <rsb:push item=\"toout\"/>   \t</rsb:call>\t</rsb:script>");
		 
		 	// Declares eight outputs. Per its input descriptions, the Data input overrides
		 	// LocalFile, and the file extension is used when DocumentType is left out.
		 	hshScripts.put("UPLOADDOCUMENT.RSB",
				"<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">\t<rsb:info title=\"Upload Document\" description=\"Google Docs: Uploads a document to Google Docs.\">\t\t\t<input name=\"Data\"         desc=\"The data to upload, overrides the LocalFile parameter.\" /> \t\t<input name=\"LocalFile\"    desc=\"Path to the local file to upload.\" /> \t\t<input name=\"Title\"        desc=\"Title of the new document on Google. If not specified, the name of the local file will be used.\" /> \t\t<input name=\"DocumentType\" desc=\"Type of document (CSV, DOC, DOCX, HTM, HTML, ODS, ODT, PDF, PPS, PPT, RTF, SXW, TAB, TSV, TXT, XLS, or XLSX). If not specified, the file extension is used.\" />     <input name=\"FolderId\"     desc=\"The Id of the folder to  upload the document to.\" />     <input name=\"FolderName\"   desc=\"The name of the folder to upload the document to.\" /> \t\t\t\t<output name=\"ID\"            desc=\"The identifier of the entry.\"/> \t\t<output name=\"Title\"         desc=\"The title of the entry.\"/> \t\t<output name=\"ACLlink\"       desc=\"Link to the document's ACL feed.\"/> \t\t<output name=\"DocumentType\"  desc=\"The type of document (document, spreadsheet, presentation, pdf).\"/> \t\t<output name=\"PDFlink\"       desc=\"Link to the PDF version of the file.\"/> \t\t<output name=\"Success\"       desc=\"Indication that the operation was successfully completed.\"/>\t\t<output name=\"Weblink\"       desc=\"The URL that represents a Web link to this document.\"/> \t\t<output name=\"SpreadsheetID\" desc=\"The spreadsheet identifier. This is the same as the Id in the Spreadsheets view and is used in all Spreadsheet stored procedures.\"/> \t\t\t</rsb:info>\t\t<rsb:set attr=\"Operation\" value=\"googleDocsUpload\" />  <rsb:call op=\"googlesheetsadoGoogleSheetsAdoCore\" out=\"toout\" ignoreprefix=\"ggl\">    <rsb:push item=\"toout\"/>\t</rsb:call>\t</rsb:script>");
	}
	
	/**
	 * Starts as an empty table, so an instance whose catalog name is not registered answers every
	 * lookup with null. For a registered name, load replaces it with the shared static table
	 * itself rather than a copy.
	 */
	private Hashtable<String,String> scripts = new Hashtable<String,String>();
	
	/**
	 * Private, so instances come only from load or getDefault, which set the scripts table.
	 */
	private RsbScriptCatalog() {
	}
		
	/**
	 * Returns the script text for a name, or null when this instance's table has no entry for it.
	 */
	public String getScript(String name) {
		// A null name is replaced before toUpperCase, so it cannot throw here. Null and empty
		// names both look up the empty key, which the static block never registers, so they return
		// null.
		name = name != null && name.length() > 0 ? name.toUpperCase() : "";
		String script = null;
		
		// The containsKey test leaves script null on a miss. Since Hashtable rejects null values,
		// a hit always yields non-null text.
		if (scripts.containsKey(name)) {
			script = scripts.get(name);
		}
		
		return script;
	}
	
	/**
	 * True exactly when the uppercased name is a key of this instance's table, because a stored
	 * value is never null. A null or empty name gives false.
	 */
	public boolean hasScript(String name) {
		return getScript(name) != null;
	}
	
	/**
	 * Returns a new array holding every script key of this instance, such as SYS_TABLES.RSD. The
	 * order follows Hashtable enumeration, which is not sorted.
	 */
	public String[] getScriptNames() {
		Enumeration<String> e = scripts.keys();
		// The array is sized from the table, so the loop below fills it exactly. An unregistered
		// catalog gives a zero-length array rather than null.
		String[] names = new String[scripts.size()];
		int i = 0;
		// i advances once per key, ending at the array length; for the GOOGLESHEETS catalog that
		// is 16.
		while (e.hasMoreElements())
			names[i++] = e.nextElement();
		return names;
	}
	
	/**
	 * Delegates to load with the one catalog name the static block registers, so the result holds
	 * all sixteen scripts.
	 */
	public static RsbScriptCatalog getDefault() throws ScriptException {
		return load("GoogleSheets");
	}
	
	/**
	 * Builds a new instance for a catalog name. The name does not have to be registered: an
	 * unknown name gives an instance whose empty table answers null to every lookup.
	 */
	public static RsbScriptCatalog load(String url) throws ScriptException {
		// Uppercasing makes the lookup case-insensitive, so "googlesheets" and "GoogleSheets" both
		// reach the GOOGLESHEETS key. A null url throws NullPointerException here.
		String u = url.toUpperCase();
		RsbScriptCatalog catalog = new RsbScriptCatalog();
		
		// Only a registered name replaces the default empty table. The replacement is shared, so
		// every instance loaded for the same name points at the same table object.
		if (catalogs.containsKey(u)) {
			catalog.scripts = catalogs.get(u);
		}

		// Each call returns a fresh instance, even for the same name.
		return catalog;
	}
}
