/*
 * Builds and runs the SWT desktop window for the signing and watermarking tools. It is a tab
 * folder with pages for browsing a keystore, generating an XML signature with a watermark,
 * verifying a signature, generating and verifying a watermark, and configuring the watermark
 * format, random seed and keys. The class is itself the top-level Shell: createContents places
 * every widget at absolute bounds, then attaches one listener object per button or menu item,
 * passing this window and a second helper Shell. LoadCertStore is the only data logic kept here;
 * it fills the trusted-certificate and key-entry tables from a keystore file or from the "My"
 * store read through MSCertUtils. The watermark format, current image and random seed are static,
 * so every instance in the process shares them.
 */
package org.melnenor.client;

import com.bridevia.jcapi.CoreUtilJNI;
import com.swtdesigner.SWTResourceManager;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import jni.JNIInterface;

import org.melnenor.BeldaNexConstant;
import org.melnenor.common.DateUtils;
import org.melnenor.security.cert.CertUtils;
import org.melnenor.security.cert.MSCertUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Subclasses Shell directly, so the instance is the visible window and the parent of the tab
 * folder; SWT only allows this because checkSubclass is overridden below.
 */
public class SecureSign extends Shell {
    
    private Table pkiManagerTable;
    /**
     * Widgets left package-private are reachable from the listener classes in org.melnenor.client,
     * which all receive this window as a constructor argument.
     */
    Label lbl_wg_source_image;
    StyledText st_wv_watermark;
    Text txt_wv_srcImageFileLocation;
    StyledText stWatermark;
    
    Text txtRandomSeed;
    Text textPublicAgorithm;
	Text textSubjectDN;
	Text textCertAlias;
	Text fileToBeVerifyLocation;
	Text targetImageToBeVerifyLocation;
    
	Text textSignAgorithm;
	StyledText styledText_signxml;
	
    /**
     * Starts true; only the accessor pair at the end of the class reads or changes it here.
     */
    private boolean _useJavaKeystore = true;
    
    /**
     * This is obtained once, when the class is loaded, which loads the jnicert library; no handler
     * reads the field.
     */
    private static JNIInterface jniInterface = JNIInterface.getInstance();
	
	/**
	 * Both tables share the seven COLUMN_NAMES headers and are cleared and refilled together by
	 * LoadCertStore.
	 */
	Table keyEntryTable;
	Table trustCertTable;
	TabFolder tabFolder;
	/**
	 * Its text is read at use time by LoadCertStore and by the key-entry double-click handler, not
	 * cached.
	 */
	Text keystorePassword;
	Text keystoreFilename;
	private StyledText styledText;
    
    /**
     * None of these five fields is assigned in the code shown here; the two algorithm names start
     * as empty strings while the alias, key password and subject DN start as null.
     */
    String _certAlias = null;
    String _keyPassword = null;
    String _privateSignAgorithm = "";
    String _publicSignAgorithm = "";
    String _subjectDN = null;
    
    /**
     * Static, so one seed value is shared by every SecureSign instance; it stays null until
     * something assigns it.
     */
    static byte[] random_seed = null;
    
    /**
     * Seven headers, in the index order that LoadCertStore writes: alias, version, subject DN,
     * issuer DN, signature algorithm, valid-from date, valid-to date.
     */
    private static final String[] COLUMN_NAMES = { "证书别名", "证书版本号",
        "证书主题(SubjectDN)", "证书颁发者(IssuerDN)", "证书的签名算法",
        "有效起始日期", "有效中止日期" };

	Text fileToBeSign;
	Text txt_wg_targetImageFileLocation;
	Text txt_wg_srcImageFileLocation;
	Text targetXmlSignatureLocation;
		
    //Location of the source image template
    Text srcImageLocation;

    //The output target image
    Text targetImageLocation;
    
    //Current watermark image format
    static int watermark_type = BeldaNexConstant.WATERMARK_PNG_TYPE;

    //The current source image to be generated with watermark/verified for watermark
    static Image image = null;
    
	/**
	 * Entry point: creates the window on the default display, sizes the keystore page after
	 * opening, then runs the event loop until the window is disposed.
	 */
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			// The style bits give the window a title bar with minimize, maximize and close buttons
			// and let it be resized.
			SecureSign shell = new SecureSign (display, SWT.MIN | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
			shell.open();
			// The first tab's control keeps the 1x1 size it had before the shell opened; computeTrim
			// makes GTK allocate the folder so that its client area is known.
			shell.tabFolder.computeTrim(0, 0, 0, 0);
			// Stretches the keystore viewer page, a StyledText used as a container, over the whole
			// client area of the tab folder now that the folder has real bounds.
			shell.styledText.setBounds(shell.tabFolder.getClientArea());
			shell.layout();
			// Standard SWT loop: dispatch pending events and sleep when none are queued, so the
			// process ends only after the window is closed.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			// Any exception thrown while building or running the window is only printed, and main
			// then returns.
			e.printStackTrace();
		}
	}

	/**
	 * The superclass call creates this window with the caller's style. A separate Shell on the
	 * same display is then created and handed to createContents, where it becomes the parent
	 * passed to every listener and to the key-entry dialog.
	 */
	public SecureSign(Display display, int style) {
		super(display, style);
		
		// This helper shell is not the one the widgets are built on; those all hang off this
		// instance via the tab folder.
		Shell shell = new Shell(display);
		shell.setText("SecureSign");
		createContents(shell);
	}

	/**
	 * Returns one right-aligned column per COLUMN_NAMES entry, in the same order, so both
	 * certificate tables get identical headers and LoadCertStore can write column indices 0 to 6
	 * without checks.
	 */
	private TableColumn[] createColumns(Table table) {
		TableColumn[] columns = new TableColumn[COLUMN_NAMES.length];

		for (int i = 0, n = columns.length; i < n; i++) {
			columns[i] = new TableColumn(table, SWT.RIGHT);
			columns[i].setText(COLUMN_NAMES[i]);			
		}
		
		return columns;
	}
	
	/**
	 * Lays out all six tab pages with fixed pixel bounds inside a 712x442 window. It then loads
	 * the JCAPI native library and wires every listener. The shell parameter is only used as the
	 * parent handed to listeners and dialogs; widgets are created on this instance.
	 */
	protected void createContents(final Shell shell) {
		// Acts on the helper shell passed in, not on this window.
		shell.setMaximized(false);
        setText("SecureSign管理客户端");
        setSize(712, 442);
        
        // The tab order follows the order in which TabItems are created below, not the order in
        // which setControl is called; the keystore viewer is created first even though its control
        // is assigned much later.
        tabFolder = new TabFolder(this, SWT.BORDER);
        tabFolder.setBounds(1, 2, 701, 410);
        
        // keystore Viewer
        TabItem keystoreManagerTabItem = new TabItem(tabFolder, SWT.NONE);
        keystoreManagerTabItem.setToolTipText("证书库浏览器");
        keystoreManagerTabItem.setText("KeyStore Viewer");
        
        // Signature Generator
        TabItem signaturewatermarkGeneratorTabItem = new TabItem(tabFolder, SWT.NONE);
        signaturewatermarkGeneratorTabItem.setToolTipText("生成XML签名/数字水印");
        signaturewatermarkGeneratorTabItem.setText("Signature Generator");
        
        // Each tab page is a plain Composite with no layout manager, so every child relies on its
        // setBounds call.
        Composite signatureGeneratorComposite = new Composite(tabFolder, SWT.NONE);
        signaturewatermarkGeneratorTabItem.setControl(signatureGeneratorComposite);
        
        Group signatureParametersGroup = new Group(signatureGeneratorComposite, SWT.NONE);
        signatureParametersGroup.setToolTipText("指定签名参数");
        signatureParametersGroup.setText("Signature Parameters");
        signatureParametersGroup.setBounds(9, 4, 622, 253);
  
		//Source Image
		final Label lbl_sg_source_image = new Label(signatureParametersGroup, SWT.NONE);
		// This preview label gets no text here; it is handed to the signature tab's
		// SourceImageBrowseListener.
		lbl_sg_source_image.setBounds(433, 30, 181, 171);
		
        //File that will be signed
        Label fileToBeSignLabel = new Label(signatureParametersGroup, SWT.NONE);
        fileToBeSignLabel.setToolTipText("将被签名的文件");
        fileToBeSignLabel.setBounds(9, 65, 86, 20);
        fileToBeSignLabel.setText("File to be signed");
        
        fileToBeSign = new Text(signatureParametersGroup, SWT.BORDER);
        fileToBeSign.setBounds(116, 61, 185, 21);
        // The user cannot type a path here; the text can only change from code.
        fileToBeSign.setEditable(false);

        Button btnGenFileToBeSign = new Button(signatureParametersGroup, SWT.NONE);
        btnGenFileToBeSign.setToolTipText("指定被签名文件");
        btnGenFileToBeSign.setBounds(308, 62, 109, 24);
        btnGenFileToBeSign.setText("File Location");
        
        //The source image that need to be embbed into Watermark
        Label imageTemplateLabel = new Label(signatureParametersGroup, SWT.NONE);
        imageTemplateLabel.setToolTipText("数字印章模板");
        imageTemplateLabel.setBounds(7, 102, 90, 31);
        imageTemplateLabel.setText("Image Template \nLocation");

        srcImageLocation = new Text(signatureParametersGroup, SWT.BORDER );
        srcImageLocation.setBounds(115, 104, 185, 21);
        srcImageLocation.setEditable(false);
        
        // The display is captured once and passed to the listeners that create or show images.
        final Display ds = getDisplay();
        
        Button btnGenSrcImage = new Button(signatureParametersGroup, SWT.NONE);
        btnGenSrcImage.setToolTipText("指定数字印章模板");
        btnGenSrcImage.setBounds(308, 104, 109, 24);
        btnGenSrcImage.setText("Image Location");
        
        
        //The output image file
        Label imageOutputLabel = new Label(signatureParametersGroup, SWT.NONE);
        imageOutputLabel.setText("Image Watermark \nLocation");
        imageOutputLabel.setBounds(5, 144, 95, 31);

        targetImageLocation = new Text(signatureParametersGroup, SWT.BORDER );
        targetImageLocation.setBounds(116, 145, 185, 21);
        targetImageLocation.setEditable(false);
        
        Button btnGenTargetImage = new Button(signatureParametersGroup, SWT.NONE);
        btnGenTargetImage.setToolTipText("指定输出的数字印章");
        btnGenTargetImage.setBounds(308, 145, 109, 24);
        btnGenTargetImage.setText("Output Location");
        
        //The output signature file
        Button ouputLocationButton = new Button(signatureParametersGroup, SWT.NONE);
        ouputLocationButton.setToolTipText("指定XML签名文件");
        ouputLocationButton.setBounds(309, 185, 109, 24);
        ouputLocationButton.setText("Ouput Location");
        
        targetXmlSignatureLocation = new Text(signatureParametersGroup, SWT.BORDER );
        targetXmlSignatureLocation.setBounds(116, 187, 185, 20);
        targetXmlSignatureLocation.setEditable(false);
        
        Label xmlSignatureOutputLabel = new Label(signatureParametersGroup, SWT.NONE);
        xmlSignatureOutputLabel.setBounds(6, 184, 99, 29);
        xmlSignatureOutputLabel.setText("Xml Signature \nOutput Location ");
        
        Button runButton = new Button(signatureParametersGroup, SWT.NONE);
        runButton.setToolTipText("生成签名并嵌入到图像中去");
        runButton.setBounds(308, 222, 109, 21);
        runButton.setText("Run");

		// Sign Agorithm
        textSignAgorithm = new Text(signatureParametersGroup, SWT.BORDER | SWT.READ_ONLY);
        // READ_ONLY at creation, so this field can display the signing algorithm but never take
        // user input.
        textSignAgorithm.setBounds(117, 22, 185, 19);

        Label signautreAgorithmLabel = new Label(signatureParametersGroup, SWT.NONE);
        signautreAgorithmLabel.setToolTipText("使用的签名算法");
        signautreAgorithmLabel.setText("Signautre Agorithm");
        signautreAgorithmLabel.setBounds(6, 24, 101, 20);

        //Signature Verificator Tab Configuration
        final TabItem signatureVerificatorTabItem = new TabItem(tabFolder, SWT.NONE);
        // The verification tab's DN, alias and algorithm fields are created disabled, so they only
        // display values written from code.
        signatureVerificatorTabItem.setToolTipText("提取水印中的XML签名并验证");
        signatureVerificatorTabItem.setText("Signature Verificator");
        
        Composite signatureVerificatorComposite = new Composite(tabFolder, SWT.NONE);
        signatureVerificatorTabItem.setControl(signatureVerificatorComposite);
        
        Group signatureGroup = new Group(signatureVerificatorComposite, SWT.NONE);
        signatureGroup.setToolTipText("用于验证签名的参数");
        signatureGroup.setText("Signature Verificator Parameters");
        signatureGroup.setBounds(6, 9, 624, 229);
        
        //The watermark image that carries the signature to be verified
        targetImageToBeVerifyLocation = new Text(signatureGroup, SWT.BORDER );
        targetImageToBeVerifyLocation.setBounds(118, 158, 185, 21);
        targetImageToBeVerifyLocation.setEditable(false);
        
        Label watermarkIncludinSignatureLabel = new Label(signatureGroup, SWT.NONE);
        watermarkIncludinSignatureLabel.setToolTipText("嵌入了数字签名的水印图片");
        watermarkIncludinSignatureLabel.setBounds(9, 155, 106, 38);
        watermarkIncludinSignatureLabel.setText("Watermark Image \n(Signature Embbed)");
        
        Button btnTargetVerifyImage = new Button(signatureGroup, SWT.NONE);
        btnTargetVerifyImage.setBounds(317, 158, 106, 20);
        btnTargetVerifyImage.setText("File Location");
        
        //File that will be verified after extract digital signature from watermark image
        fileToBeVerifyLocation = new Text(signatureGroup, SWT.BORDER);
        fileToBeVerifyLocation.setBounds(118, 129, 185, 21);
        fileToBeVerifyLocation.setEditable(false);

        Button btnFileToBeVerify = new Button(signatureGroup, SWT.NONE);
        btnFileToBeVerify.setToolTipText("指定被签名文件");
        btnFileToBeVerify.setBounds(317, 128, 105, 22);
        btnFileToBeVerify.setText("File Location");
        
        Label fileToBeVerifyLabel = new Label(signatureGroup, SWT.NONE);
        fileToBeVerifyLabel.setToolTipText("将被签名的文件");
        fileToBeVerifyLabel.setBounds(15, 132, 86, 24);
        fileToBeVerifyLabel.setText("File to be signed");

        Button verifyButton = new Button(signatureGroup, SWT.NONE);
        verifyButton.setToolTipText("验证签名");
        verifyButton.setText("Verify");
        verifyButton.setBounds(317, 186, 106, 19);

        Label certAliasLabel = new Label(signatureGroup, SWT.NONE);
        certAliasLabel.setToolTipText("证书别名");
        certAliasLabel.setText("Cert Alias");
        certAliasLabel.setBounds(25, 44, 60, 21);
        
        textCertAlias = new Text(signatureGroup, SWT.BORDER);
        // Disabled rather than read-only, so the alias is shown greyed out and cannot be selected.
        textCertAlias.setEnabled(false);
        textCertAlias.setBounds(118, 43, 302, 19);
        
        Label lbl_sv_target_image = new Label(signatureGroup, SWT.NONE);
        lbl_sv_target_image.setBounds(431, 26, 181, 159);
        
        textSubjectDN = new Text(signatureGroup, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        textSubjectDN.setEnabled(false);
        textSubjectDN.setBounds(118, 67, 303, 48);
        
        Label signerLabel = new Label(signatureGroup, SWT.NONE);
        signerLabel.setToolTipText("签名人");
        signerLabel.setText("Signer");
        signerLabel.setBounds(38, 68, 55, 21);
        
        // public agrithm
        Label signatureAgorithmLabel = new Label(signatureGroup, SWT.NONE);
        signatureAgorithmLabel.setToolTipText("签名算法");
        signatureAgorithmLabel.setText("Signature Agorithm");
        signatureAgorithmLabel.setBounds(15, 18, 99, 19);
        
        textPublicAgorithm = new Text(signatureGroup, SWT.BORDER);
        textPublicAgorithm.setEnabled(false);
        textPublicAgorithm.setBounds(118, 17, 120, 19);
        
        Group verifyResultGroup = new Group(signatureVerificatorComposite, SWT.NONE);
        verifyResultGroup.setText("验证签名结果");
        verifyResultGroup.setBounds(6, 247, 624, 132);
        
        // Starts empty and is passed to VerifyButtonListener as the place the verification outcome
        // is shown.
        final Label label_signResult = new Label(verifyResultGroup, SWT.WRAP);
        label_signResult.setBounds(17, 23, 561, 47);
        label_signResult.setText("");
        
        //-------------------------------------------------------------------------------------
        //KeyStore Viewer Tab Configuration
        styledText = new StyledText(tabFolder, SWT.BORDER | SWT.H_SCROLL);
        // Giving the StyledText the widget background colour makes the keystore page look like a
        // normal panel, although buttons, text fields and groups are placed on it as children.
        styledText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        keystoreManagerTabItem.setControl(styledText);
        
        // buttons
        final Button jksLocationButton = new Button(styledText, SWT.NONE);
        // Child widgets of the StyledText use coordinates relative to it, so the page lays out
        // correctly once main stretches it to the folder's client area.
        jksLocationButton.setText("KeyStore Location");
        jksLocationButton.setBounds(352, 3, 120, 21);
    
        final Button loadLocalKeystoreButton = new Button(styledText, SWT.NONE);
        loadLocalKeystoreButton.setText("Load Local KeyStore");
        loadLocalKeystoreButton.setBounds(500, 27, 142, 22);
        
        // Keystore File
        keystoreFilename = new Text(styledText, SWT.BORDER);
        keystoreFilename.setText("D:\\JavaSource\\BeldaNex\\keys\\example_keystore");
        keystoreFilename.setBounds(7, 3, 329, 21);
        // The keystore path is preset and can only be replaced from code, for example by the
        // listener on the KeyStore Location button.
        keystoreFilename.setEditable(false);
        
        final Label keystorePassLabel = new Label(styledText, SWT.NONE);
        keystorePassLabel.setText("KeyStore Pass");
        keystorePassLabel.setBounds(7, 31, 93, 20);
        
        keystorePassword = new Text(styledText, SWT.BORDER);
        // The echo character masks the password field on screen; getText still returns the real
        // characters.
        keystorePassword.setEchoChar('*');
        keystorePassword.setText("KEYSTORE_PASSWORD");
        keystorePassword.setBounds(99, 31, 120, 17);
        
        final Button btn_showCerts = new Button(styledText, SWT.NONE);
        btn_showCerts.setText("Query KeyStore");
        btn_showCerts.setBounds(353, 28, 119, 21);
        
        Group trustedCertsInGroup = new Group(styledText, SWT.NONE);
        trustedCertsInGroup.setToolTipText("信任证书列表");
        trustedCertsInGroup.setText("Trusted Certs In KeyStore");
        trustedCertsInGroup.setBounds(0, 51, 685, 149);
        
        // FULL_SELECTION highlights whole rows and MULTI allows several, while the popup menu
        // below works on that selection.
        trustCertTable = new Table(trustedCertsInGroup, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        trustCertTable.setSize(680, 127);
        trustCertTable.setLocation(3, 15);
        
        // A RowLayout on a Table does not position its rows or columns; those come from the
        // TableColumns created next.
        RowLayout trustCertTableLayout = new RowLayout();
        trustCertTable.setLayout(trustCertTableLayout);
        
        trustCertTable.setLinesVisible(true);
        trustCertTable.setHeaderVisible(true);
        // Columns are packed right after the menu is built, while the table is still empty, so
        // their widths fit the header text alone.
        final TableColumn[] columns = createColumns(trustCertTable);
        
        final Menu trustCertMenu = new Menu(trustCertTable);
        trustCertTable.setMenu(trustCertMenu);

        final MenuItem menuItem_viewCert = new MenuItem(trustCertMenu, SWT.NONE);
        menuItem_viewCert.setText("查看该信任证书");
        
        final MenuItem menuItem_verifySigByPublicKey = new MenuItem(trustCertMenu, SWT.NONE);
        menuItem_verifySigByPublicKey.setText("使用该公钥验证签名");
        for (int i = 0, n = columns.length; i < n; i++) {
            columns[i].pack();
            
        }
         
        Group keyentryInKeystoreGroup = new Group(styledText, SWT.NONE);
        keyentryInKeystoreGroup.setToolTipText("含私钥的证书列表");
        keyentryInKeystoreGroup.setText("KeyEntry In KeyStore ");
        keyentryInKeystoreGroup.setBounds(2, 209, 684, 151);
        
        // Mirrors the trusted-cert table: same flags, same seven columns, and filled by the same
        // loop pattern in LoadCertStore.
        keyEntryTable = new Table(keyentryInKeystoreGroup, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        keyEntryTable.setBounds(2, 15, 680, 129);
        
        RowLayout keyEntryTableLayout = new RowLayout();
        keyEntryTable.setLayout(keyEntryTableLayout);
        
        keyEntryTable.setLinesVisible(true);
        keyEntryTable.setHeaderVisible(true);
        final TableColumn[] keyEntryColumns = createColumns(keyEntryTable);
        		
        final Menu keyEntryMenu = new Menu(keyEntryTable);
        keyEntryTable.setMenu(keyEntryMenu);

        final MenuItem menuItem_viewKeyEntry = new MenuItem(keyEntryMenu, SWT.NONE);
        menuItem_viewKeyEntry.setText("查看该证书");
        
        
        //Signature Results
        Group signatureResultGroup = new Group(signatureGeneratorComposite, SWT.NONE);
        signatureResultGroup.setText("签名结果");
        signatureResultGroup.setBounds(8, 257, 619, 147);
        
        styledText_signxml = new StyledText(signatureResultGroup, SWT.BORDER);
        styledText_signxml.setBounds(12, 23, 599, 97);
        styledText_signxml.setEditable( false );
        
        
        // This item is created after the signature result group but still belongs to keyEntryMenu,
        // so it appears as the second entry in the key-entry popup menu.
        final MenuItem menuItem_signByPrivateKey = new MenuItem(keyEntryMenu, SWT.NONE);
        menuItem_signByPrivateKey.setText("使用该证书的私钥进行签名");
        for (int i = 0, n = keyEntryColumns.length; i < n; i++) {
            keyEntryColumns[i].pack();            
        }
        
        
        //Watermark Generator Tab Control
        TabItem watermarkGeneratorTabItem = new TabItem(tabFolder, SWT.NONE);
        watermarkGeneratorTabItem.setText("Watermark Generator");
        
        Composite watermarkGeneratorComposite = new Composite(tabFolder, SWT.NONE);
        watermarkGeneratorTabItem.setControl(watermarkGeneratorComposite);
		
		lbl_wg_source_image = new Label(watermarkGeneratorComposite, SWT.BORDER);
		// The hand cursor marks the watermark generator's source and target image labels as
		// clickable; mouse listeners for image preview are attached to both at the end of this
		// method.
		lbl_wg_source_image.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
        lbl_wg_source_image.setText("source image");
        lbl_wg_source_image.setAlignment(SWT.CENTER);
        lbl_wg_source_image.setBounds(438, 12, 181, 171);
        
        final Label lbl_wg_target_image = new Label(watermarkGeneratorComposite, SWT.BORDER);
        lbl_wg_target_image.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
        lbl_wg_target_image.setText("target image");
        lbl_wg_target_image.setAlignment(SWT.CENTER);
        lbl_wg_target_image.setBounds(438, 196, 181, 171);
        
        Button btn_wg_AssignSrcImageLocation = new Button(watermarkGeneratorComposite, SWT.NONE);
        btn_wg_AssignSrcImageLocation.setBounds(317, 14, 109, 23);
        btn_wg_AssignSrcImageLocation.setText("Source Image");
        
        //The source image that need to be embbed into Watermark
        Label wgImageTemplateLabel = new Label(watermarkGeneratorComposite, SWT.NONE);
        wgImageTemplateLabel.setBounds(9, 13, 90, 31);
        wgImageTemplateLabel.setToolTipText("数字印章模板");
        wgImageTemplateLabel.setText("Image Template \nLocation");
        
        //The output image file
        Label imageOutputLabel_1 = new Label(watermarkGeneratorComposite, SWT.NONE);
        imageOutputLabel_1.setBounds(7, 51, 95, 31);
        imageOutputLabel_1.setText("Image Watermark \nLocation");
        
        // Unlike the signature tab's path fields, the watermark generator's paths are left
        // editable, so users can type them directly.
        txt_wg_srcImageFileLocation = new Text(watermarkGeneratorComposite, SWT.BORDER);
        txt_wg_srcImageFileLocation.setBounds(116, 14, 185, 21);
        
        txt_wg_targetImageFileLocation = new Text(watermarkGeneratorComposite, SWT.BORDER);
        txt_wg_targetImageFileLocation.setBounds(117, 55, 185, 21);
        
        Button btn_wg_TargetImageLocation = new Button(watermarkGeneratorComposite, SWT.NONE);
        btn_wg_TargetImageLocation.setBounds(317, 55, 109, 23);
        btn_wg_TargetImageLocation.setText("Output Image");
        
        // The text typed or pasted here appears to be the content to embed, going by the label
        // placed above it; PasteWatermarkListener and EmbedWatermarkListener receive this window
        // and can reach it through the field.
        stWatermark = new StyledText(watermarkGeneratorComposite, SWT.BORDER);
        stWatermark.setBounds(5, 150, 420, 217);
        
        //Watermark Verificator Tab Control
        TabItem watermarkTabItem = new TabItem(tabFolder, SWT.NONE);
        watermarkTabItem.setText("Watermark Verificator");
        
        Composite watermarkVerificatorComposite = new Composite(tabFolder, SWT.NONE);
        watermarkTabItem.setControl(watermarkVerificatorComposite);
        
        Label imageOutputLabel_1_1 = new Label(watermarkVerificatorComposite, SWT.NONE);
        imageOutputLabel_1_1.setBounds(8, 11, 95, 31);
        imageOutputLabel_1_1.setText("Image Watermark \nLocation");
        
        txt_wv_srcImageFileLocation = new Text(watermarkVerificatorComposite, SWT.BORDER);
        txt_wv_srcImageFileLocation.setBounds(109, 15, 192, 21);
        
        Button btn_wv_srcImageLocation = new Button(watermarkVerificatorComposite, SWT.NONE);
        btn_wv_srcImageLocation.setBounds(317, 15, 109, 23);
        btn_wv_srcImageLocation.setText("Watermark Location");
        
        final Label lbl_wv_source_image = new Label(watermarkVerificatorComposite, SWT.BORDER);
        lbl_wv_source_image.setBounds(438, 9, 187, 181);
        lbl_wv_source_image.setAlignment(SWT.CENTER);
        lbl_wv_source_image.setText("source image");
        
        st_wv_watermark = new StyledText(watermarkVerificatorComposite, SWT.BORDER);
        st_wv_watermark.setBounds(3, 102, 425, 271);
        
        Button wv_verifyButton = new Button(watermarkVerificatorComposite, SWT.NONE);
        wv_verifyButton.setBounds(316, 47, 109, 23);
        wv_verifyButton.setText("Verify");
        
        Label theImageBelowLabel_1 = new Label(watermarkVerificatorComposite, SWT.NONE);
        theImageBelowLabel_1.setText("Below are the information that embbed into the watermark image:");
        theImageBelowLabel_1.setBounds(5, 78, 306, 16);        
        
        
        //Configurations Control
        TabItem configurationTabItem = new TabItem(tabFolder, SWT.NONE);
        configurationTabItem.setToolTipText("配置SecureSign");
        configurationTabItem.setText("Configuration");
        
        Composite configurationComposite = new Composite(tabFolder, SWT.NONE);
        configurationTabItem.setControl(configurationComposite);
        
        Group digitalWatemarkConfigurationGroup = new Group(configurationComposite, SWT.NONE);
        digitalWatemarkConfigurationGroup.setText("Digital Watemark Configuration");
        digitalWatemarkConfigurationGroup.setBounds(8, 9, 192, 106);
        
        final Button bmpFormatButton = new Button(digitalWatemarkConfigurationGroup, SWT.RADIO);
        bmpFormatButton.setToolTipText("水印使用BMP格式");
        bmpFormatButton.setText("BMP Format");
        bmpFormatButton.setBounds(25, 15, 120, 30);
        
        final Button pngFormatButton = new Button(digitalWatemarkConfigurationGroup, SWT.RADIO);
        // PNG is preselected to match the static watermark_type default, so the radio group and
        // getImageFilter agree until Save is pressed.
        pngFormatButton.setSelection(true);
        pngFormatButton.setToolTipText("水印使用PNG格式");
        pngFormatButton.setText("PNG Format (Suggested)");
        pngFormatButton.setBounds(25, 42, 151, 30);
        
        final Button gifFormatButton = new Button(digitalWatemarkConfigurationGroup, SWT.RADIO);
        gifFormatButton.setToolTipText("水印使用GIF格式");
        gifFormatButton.setText("GIF Format");
        gifFormatButton.setBounds(25, 70, 120, 30);

        /////////////////////
        // Pseudo random seed generator
        Group randomSeedGroup = new Group(configurationComposite, SWT.NONE);
        randomSeedGroup.setText("Pesuedo Random Seed Generator");
        randomSeedGroup.setBounds(6, 122, 195, 162);
        
        Label randomSeedInfoLabel = new Label(randomSeedGroup, SWT.NONE);
        randomSeedInfoLabel.setText("Secure Random is most important \nfor secure application. And Random\n Seed is the key factor for secure \nrandom generator. For this purpose,\nwe should first collect some random\n input from client.");
        randomSeedInfoLabel.setBounds(6, 22, 176, 86);
       
        //Button
        Button generateButton = new Button(randomSeedGroup, SWT.NONE);
        generateButton.setText("Generate Random!");
        generateButton.setBounds(31, 134, 120, 20);
        
        // Editable field inside the random seed group; the Generate Random button's
        // RandomSeedListener receives this window and can reach it.
        txtRandomSeed = new Text(randomSeedGroup, SWT.BORDER);
        txtRandomSeed.setBounds(15, 109, 150, 20);
        
        Button wg_generateButton = new Button(watermarkGeneratorComposite, SWT.NONE);
        wg_generateButton.setText("Generate");
        wg_generateButton.setBounds(317, 94, 109, 23);
        
        Button button_1 = new Button(watermarkGeneratorComposite, SWT.NONE);
        button_1.setText("button");
        button_1.setBounds(335, 105, 40, 0);
        
        Button wg_pasteButton = new Button(watermarkGeneratorComposite, SWT.NONE);
        wg_pasteButton.setText("Paste");
        wg_pasteButton.setBounds(8, 94, 120, 23);
        
        Label theImageBelowLabel = new Label(watermarkGeneratorComposite, SWT.NONE);
        theImageBelowLabel.setText("The Info Below will be embbed into source Image and  output to target image");
        theImageBelowLabel.setBounds(8, 130, 413, 16);
        
        Button saveButton = new Button(configurationComposite, SWT.NONE);
        saveButton.setText("Save");
        saveButton.setBounds(19, 295, 120, 21);
        
        /////////////////////
        // PKI Manager
        
        Group pkiManagerGroup = new Group(configurationComposite, SWT.NONE);
        pkiManagerGroup.setText("PKI Manager");
        pkiManagerGroup.setBounds(210, 9, 412, 276);
        
        // The PKI manager table is created without columns; its popup menu has a single item, to
        // which no listener is attached here.
        pkiManagerTable = new Table(pkiManagerGroup, SWT.BORDER);
        pkiManagerTable.setLinesVisible(true);
        pkiManagerTable.setHeaderVisible(true);
        pkiManagerTable.setBounds(15, 23, 388, 177);

        Menu pkiManagerMenu = new Menu(pkiManagerTable);
        pkiManagerTable.setMenu(pkiManagerMenu);
        
        MenuItem setAsDefaultMenuItem = new MenuItem(pkiManagerMenu, SWT.NONE);
        setAsDefaultMenuItem.setText("Set As Default Sign Key");
       
        Button importkeysButton = new Button(pkiManagerGroup, SWT.NONE);
        importkeysButton.setText("Import Keys Through Windows CSP");
        importkeysButton.setBounds(15, 207, 223, 23);
        
        Label pkiManagerLabel = new Label(pkiManagerGroup, SWT.NONE);
        pkiManagerLabel.setText("PKI Manager:");
        pkiManagerLabel.setBounds(15, 237, 386, 30);
       
        //Load the JCAPI native library
        try{
         // Loads the JCAPI native library by its platform-independent name; the JVM maps it to the
         // platform's file name and searches java.library.path.
         System.loadLibrary("JCAPI");
         System.out.println("Load Library Successfully!");
         // The CoreUtilJNI constructor runs only after the library loaded; its own errors are not
         // caught by this block.
         CoreUtilJNI coreUtilCJ = new CoreUtilJNI();
        }
        catch(UnsatisfiedLinkError e)
        {
            // Only a link failure is caught, and it is just printed, so the window is still built
            // and shown when the library cannot be loaded.
            e.printStackTrace();
        }
        /////////////////////////////////////////////////////////////////////////////////////////
        // Event Definitions       
        
        /////////////////////////////////////////////////////////////////////////////////////////
        // KeyStore Viewer Tab Configuration
        jksLocationButton.addSelectionListener(new KeystoreBrowseListener(this, shell));
        // Every listener gets this window and the helper shell; the shell is used as the dialog
        // parent, while this window gives access to the widget fields.
        btn_showCerts.addSelectionListener(new UseKeystoreListener(this, shell));
        loadLocalKeystoreButton.addSelectionListener(new LoadLocalKeystoreListener(this, shell));
        menuItem_viewCert.addSelectionListener(new ViewTrustCertListener(this, shell));
        menuItem_verifySigByPublicKey.addSelectionListener(new VerifyTrustCertListener(this, shell));
        menuItem_viewKeyEntry.addSelectionListener(new ViewKeyEntryListener(this, shell));
        menuItem_signByPrivateKey.addSelectionListener(new KeyEntrySelectionListener(this, shell));
		// Double-click on a key entry cell opens its detail dialog
		keyEntryTable.addListener(SWT.MouseDoubleClick, new Listener() {
			// Finds the table cell under the double-click by scanning the visible rows from the
			// top index down, column by column.
			public void handleEvent(Event event) {
			  // The client area is used to tell when scanning has moved past the visible rows.
			  Rectangle clientArea = keyEntryTable.getClientArea();
			  Point pt = new Point(event.x, event.y);
			  // Rows above the top index are scrolled out of view and cannot be under the pointer,
			  // so scanning starts at the first visible row.
			  int index = keyEntryTable.getTopIndex();
			  while (index < keyEntryTable.getItemCount()) {
			    boolean visible = false;
			    final TableItem item = keyEntryTable.getItem(index);
			    // Loops over COLUMN_NAMES.length because the table was built from that array, so
			    // the column count is seven.
			    for (int i = 0; i < COLUMN_NAMES.length; i++) {
			      Rectangle rect = item.getBounds(i);
			      // Cell bounds and the event point are both in table coordinates, so a plain
			      // contains test is enough.
			      if (rect.contains(pt)) {
			        System.out.println("Alias " + index + "-" + i + ":" + item.getText());
			        
			        // The keystore path and password are read from the viewer's fields at click
			        // time. item.getText() returns column 0, which is the alias LoadCertStore
			        // wrote there.
			        KeyEntryDetailDlg dlg = new KeyEntryDetailDlg(shell, SWT.NORMAL, keystoreFilename.getText(), keystorePassword.getText(), item.getText() );
			        // The dialog is opened only when it reports that it could open the key pair;
			        // otherwise nothing is shown.
			        if(dlg.OpenKeypairSuccess())
			        	dlg.open();
			      }
			      // A row counts as visible if any of its cells overlaps the client area.
			      if (!visible && rect.intersects(clientArea)) {
			        visible = true;
			      }
			    }
			    // The first row with no visible cell ends the scan, because every later row lies
			    // further down and is also off-screen.
			    if (!visible) return;
			    index++;
			  }
			}
		});

        /////////////////////////////////////////////////////////////////////////////////////////
        // Signature Generator
        btnGenFileToBeSign.addSelectionListener(new SignFileBrowseListener(this, shell));
        // The signature tab's source-image browser gets its preview label passed in. The watermark
        // generator below uses a three-argument form, since its source label is the
        // lbl_wg_source_image field.
        btnGenSrcImage.addSelectionListener(new SourceImageBrowseListener(this, shell, ds, lbl_sg_source_image));
        btnGenTargetImage.addSelectionListener(new TargetImageBrowseListener(this, shell));
        ouputLocationButton.addSelectionListener(new XmlSignatureTargetBrowseListener(this, shell));
        runButton.addSelectionListener(new SignButtonListener(this, shell));

        /////////////////////////////////////////////////////////////////////////////////////////
        // Signature Verification
        btnFileToBeVerify.addSelectionListener(new FileToVerifyBrowseListener(this, shell));
        btnTargetVerifyImage.addSelectionListener(new WatermarkImageBrowseListener(this, shell));
        verifyButton.addSelectionListener(new VerifyButtonListener(this, shell, label_signResult));

        /////////////////////////////////////////////////////////////////////////////////////////
        // Watermark Generator Tab Control
        btn_wg_AssignSrcImageLocation.addSelectionListener(new SourceImageBrowseListener(this, shell, ds));
        // The watermark generator's target label is passed to the browse listener and to
        // EmbedWatermarkListener, so both can show an image in it.
        btn_wg_TargetImageLocation.addSelectionListener(new TargetImageBrowseListener(this, shell, ds, lbl_wg_target_image));
        wg_pasteButton.addSelectionListener(new PasteWatermarkListener(this, shell));
        // This single EmbedWatermarkListener instance is shared by the Generate button and both
        // preview listeners, so all three work on the same listener object.
        EmbedWatermarkListener embedWatermarkListener = new EmbedWatermarkListener(this, shell, ds, lbl_wg_target_image);
        wg_generateButton.addSelectionListener(embedWatermarkListener);
        lbl_wg_source_image.addMouseListener(new WatermarkSourceImagePreviewListener(embedWatermarkListener, ds, shell));
        lbl_wg_target_image.addMouseListener(new WatermarkTargetImagePreviewListener(embedWatermarkListener, ds, shell));

        /////////////////////////////////////////////////////////////////////////////////////////
        // Watermark Verify Tab Control
        btn_wv_srcImageLocation.addSelectionListener(new WatermarkSourceImageBrowseListener(this, shell, ds, lbl_wv_source_image));
        // The extract listener shows its result beside the preview label passed in here; the
        // watermark text area is reachable through the field.
        wv_verifyButton.addSelectionListener(new WatermarkExtractListener(this, lbl_wv_source_image, shell));

        /////////////////////////////////////////////////////////////////////////////////////////
        // Configuration Tab
        saveButton.addSelectionListener(new WatermarkFormatSaveListener(this, bmpFormatButton, pngFormatButton, gifFormatButton, shell));
        // Save passes all three radio buttons so the listener can see which format is selected.
        generateButton.addSelectionListener(new RandomSeedListener(this, shell));
	}
	
	/**
	 * Returns a one-element filter array for the current static watermark_type. With the default
	 * PNG type the result is {"*.png"}. If the type matches none of the three constants, the
	 * element stays null.
	 */
	public String[] getImageFilter(){
		String[] filterExt = new String[1];
		// The three checks are independent ifs, so when the constants are distinct exactly one of
		// them fires for a known type.
		if ( watermark_type == BeldaNexConstant.WATERMARK_BMP_TYPE )
			filterExt[0] = "*.bmp";
		if ( watermark_type == BeldaNexConstant.WATERMARK_PNG_TYPE )
			filterExt[0] = "*.png";
		if ( watermark_type == BeldaNexConstant.WATERMARK_GIF_TYPE )
			filterExt[0] = "*.gif";
		return filterExt;
	}

	/**
	 * Rebuilds both certificate tables from scratch. loadType chooses the source: the keystore
	 * file and password in the viewer fields, or the "My" store through MSCertUtils. Any other
	 * loadType leaves both lists empty, so the tables end up cleared.
	 */
	final void LoadCertStore(final Shell shell, int loadType){
    	// Clearing first means a reload replaces the rows rather than appending duplicates, even
    	// when the new source returns nothing.
    	trustCertTable.removeAll();
    	keyEntryTable.removeAll();
    	
    	// The empty default lists keep the fill loops below harmless when loadType matches neither
    	// source.
    	List trustCertsList = new ArrayList();
    	String certAlias = null;
    	
    	List keyEntryList = new ArrayList();
    	String keyEntryAlias = null;
    	X509Certificate x509cert = null;
    	
    	if ( loadType == BeldaNexConstant.LOAD_KEYSTORE_FROM_FILE ) {
	    	// The keystore is read twice, once for trusted certificates and once for key entries,
	    	// using the current text of the path and password fields each time.
	    	trustCertsList = CertUtils.listTrustInKeyStore(keystoreFilename.getText(), keystorePassword.getText());
	    	keyEntryList = CertUtils.listKeyEntryInKeyStore(keystoreFilename.getText(), keystorePassword.getText());
    	}
    	
    	if ( loadType == BeldaNexConstant.LOAD_KEYSTORE_FROM_LOCAL ) {
    		// Both queries name the same "My" category, so the two lists come from one store,
    		// split by the MSCertUtils methods into certificates and key entries.
    		String[] trust_category_type = {"My"};
	    	trustCertsList = MSCertUtils.listCertsInMSCertStore(trust_category_type);
	    	
	    	String[] keyentry_category_type = {"My"};
	    	keyEntryList = MSCertUtils.listKeyEntryInMSStore(keyentry_category_type);
    	}
    	
    	
    	// Lists hold alternating alias / certificate pairs
    	for (int i = 0; i< trustCertsList.size(); i+=2)
    	{
    		// One table row is added per alias-certificate pair, so a list of 6 elements yields 3
    		// rows. A list of odd length would make get(i+1) throw IndexOutOfBoundsException on
    		// the last pass.
    		TableItem trustCertTableItem = new TableItem(trustCertTable, SWT.NONE);
    		certAlias = (String)trustCertsList.get(i);
    		// The cast requires every odd-index element to be an X509Certificate; anything else
    		// throws ClassCastException and leaves the table partly filled.
    		x509cert = (X509Certificate)trustCertsList.get(i+1);
    		// j walks columns 0 to 6 in COLUMN_NAMES order, so alias, version, subject, issuer,
    		// algorithm and the two dates land under the matching headers.
    		int j = 0;
    		trustCertTableItem.setText(j++, certAlias);
    		// getVersion returns the certificate's version number, so a version 3 certificate
    		// shows as "v3".
    		trustCertTableItem.setText(j++, "v" + x509cert.getVersion());
    		trustCertTableItem.setText(j++, x509cert.getSubjectDN().getName());
    		trustCertTableItem.setText(j++, x509cert.getIssuerDN().getName());
    		trustCertTableItem.setText(j++, x509cert.getSigAlgName());
    		// Validity dates are formatted with DateUtils.DatetoStr so both tables show them the
    		// same way.
    		trustCertTableItem.setText(j++, DateUtils.DatetoStr(x509cert.getNotBefore()));
    		trustCertTableItem.setText(j++, DateUtils.DatetoStr(x509cert.getNotAfter()));
    	}
    	
    	// Same pair walk and column order as the trusted-cert loop, but writing into the key-entry
    	// table.
    	for (int i = 0; i< keyEntryList.size(); i+=2)
    	{
    		TableItem keyEntryTableItem = new TableItem(keyEntryTable, SWT.NONE);
    		keyEntryAlias = (String)keyEntryList.get(i);
    		x509cert = (X509Certificate)keyEntryList.get(i+1);
    		int j = 0;
    		keyEntryTableItem.setText(j++, keyEntryAlias);
    		keyEntryTableItem.setText(j++, "v" + x509cert.getVersion());
    		keyEntryTableItem.setText(j++, x509cert.getSubjectDN().getName());
    		keyEntryTableItem.setText(j++, x509cert.getIssuerDN().getName());
    		keyEntryTableItem.setText(j++, x509cert.getSigAlgName());
    		keyEntryTableItem.setText(j++, DateUtils.DatetoStr(x509cert.getNotBefore()));
    		keyEntryTableItem.setText(j++, DateUtils.DatetoStr(x509cert.getNotAfter()));
    	}
    	
		
	}
	
	/**
	 * SWT's Shell.checkSubclass throws for classes outside SWT, so this empty override is what
	 * allows SecureSign to extend Shell.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Returns the flag, which starts true and changes only through the setter below.
	 */
	public boolean isUseJavaKeystore() {
		return _useJavaKeystore;
	}

	/**
	 * Stores the flag without touching the tables; nothing here reloads them when it changes.
	 */
	public void setUseJavaKeystore(boolean useJavaKeystore) {
		_useJavaKeystore = useJavaKeystore;
	}
}
