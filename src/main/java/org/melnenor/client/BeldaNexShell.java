/*
 * Runs an SWT desktop window for managing a Java KeyStore. It can create, open, save and convert
 * stores, and it can add, view, export, rename, delete and re-password their entries. Menu and
 * popup items are wired to listener objects built with this window, and those call back into the
 * package-private methods here, which drive dialogs and the KeyStoreUtil and X509CertUtil helpers.
 * These methods share one KeyStoreWrapper in m_keyStoreWrap, holding the loaded KeyStore, its
 * file, its store password, cached per-entry passwords and a changed flag. Mutations set that
 * flag, fillTable and updateMenu redraw the table and menus from it, and the actions that replace
 * or close the store first offer to save pending changes.
 */
package org.melnenor.client;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.melnenor.client.certificate.DlgExport;
import org.melnenor.client.certificate.DlgViewCertificate;
import org.melnenor.client.crl.DlgViewCRL;
import org.melnenor.client.crypto.DlgProvider;
import org.melnenor.client.error.DlgThrowable;
import org.melnenor.client.keypair.DlgGenerateCertificate;
import org.melnenor.client.keypair.DlgGenerateKeyPair;
import org.melnenor.client.keypair.DlgGeneratingKeyPair;
import org.melnenor.client.keypair.DlgGetAlias;
import org.melnenor.client.keypair.DlgImportKeyPair;
import org.melnenor.client.keystore.DNewKeyStoreType;
import org.melnenor.client.keystore.DlgKeyStoreReport;
import org.melnenor.client.others.DlgAboutAuthor;
import org.melnenor.client.password.DlgChangePassword;
import org.melnenor.client.password.DlgGetNewPassword;
import org.melnenor.client.password.DlgGetPassword;
import org.melnenor.security.keytool.CryptoException;
import org.melnenor.security.keytool.KeyPairType;
import org.melnenor.security.keytool.KeyStoreType;
import org.melnenor.security.keytool.KeyStoreUtil;
import org.melnenor.security.keytool.X509CertUtil;
import org.melnenor.security.keytool.keystore.KeyStoreTableModel;
import org.melnenor.security.keytool.keystore.KeyStoreWrapper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 主窗口
 */
public class BeldaNexShell extends Shell {
	//表类型组件(用于存放和显示KEYSTORE列表)
	Table kstable;
	
	/**
	 * Supplies every dialog title and message pattern through the BeldaNex.Client.* keys.
	 * ResourceBundle.getBundle throws MissingResourceException when the bundle cannot be found,
	 * and that would fail class initialisation before main runs.
	 */
	static ResourceBundle m_res = ResourceBundle.getBundle("resources");

	private static final String REQ_JRE_VERSION = "1.4.0";
	private static final int RECENT_FILES_LENGTH = 4;
	private static final int RECENT_FILES_INDEX = 4;
	private static final String DEFAULT_LOOK_FEEL = "javax.swing.plaf.metal.MetalLookAndFeel";
	/**
	 * Fixed entry password used for key entries when the store, or the target store of a
	 * conversion, is PKCS#12, so the user is not asked for one. It also serves as the starting
	 * value before the store type is checked.
	 */
	private static final char[] PKCS12_DUMMY_PASSWORD = { 'p', 'a', 's', 's',
			'w', 'o', 'r', 'd' };

	/**
	 * When true, trusted-certificate import and CA-reply import also search m_caCertsKeyStore.
	 * That store is loaded lazily from m_fCaCertsFile by openCaCertsKeyStore on first need and
	 * cached once loaded.
	 */
	private boolean m_bUseCaCerts;
	private File m_fCaCertsFile;
	private KeyStore m_caCertsKeyStore;

	/**
	 * Null until newKeyStore or openKeyStore succeeds. changeKeyStoreType, fillTable and the entry
	 * actions dereference it directly, so they need a store to be loaded; their menu items start
	 * disabled and only updateMenu enables them.
	 */
	KeyStoreWrapper m_keyStoreWrap;

	// keeps track of the last directory browsed
	LastDir m_lastDir = new LastDir();
	
	/**
	 * Table headers for alias, entry type and last-modified time. The double-click handler reads
	 * column 0 as the alias and column 1 as the type, so fillTable must write the model's columns
	 * in this same order.
	 */
	private static final String[] COLUMN_NAMES = { "证书别名",
		"密钥项类型",
		"最后修改时间" };
	
	/**
	 * Only filter offered by chooseCsrFile; the chosen name is used as typed, with no extension
	 * appended.
	 */
	private static final String CSR_EXT = "*.csr";

	/**
	 * Together with the next two patterns, these form the filter list of chooseImportCAFile, so a
	 * CA reply can be picked as a DER or PEM certificate file or as a PKCS#7 bundle.
	 */
	private static final String X509_EXT_1 = "*.cer";

	private static final String X509_EXT_2 = "*.crt";

	private static final String PKCS7_EXT = "*.p7b";
	
	/**
	 * Kept as fields so updateMenu can toggle them later. Save, save-as, report and every
	 * operation item start disabled until a store exists.
	 */
	MenuItem menuItem_newKeyStore= null;
    MenuItem menuItem_openKeyStore= null;
    MenuItem menuItem_saveKeyStore= null;
    MenuItem menuItem_saveKeyStoreAs= null;
    MenuItem menuItem_keyStoreReport= null;
    MenuItem menuItem_newKeyPair= null;
    MenuItem menuItem_importTrustCert= null;
    MenuItem menuItem_importKeyPair= null;
    MenuItem menuItem_setKeyStorePass= null;
    MenuItem menuItem_setKeyStoreType= null;
    MenuItem jksMenuItem= null;
    MenuItem jceksMenuItem= null;
    MenuItem pkcs12MenuItem= null;
    MenuItem bksMenuItem = null;
    MenuItem uberMenuItem= null;
	//状态条
    Label status_bar = null;
    //窗口宽度
    static int shell_width = 499;
    //窗口高度
    static int shell_height = 329;
	//右键菜单-设置私钥保护密码
    MenuItem menuItem_setKeyPass = null;
	//主窗口
	private Shell shell;

	/**
	 * Builds the window, centres it using the static width and height, then runs the SWT event
	 * loop until the window is disposed, which happens when exitApplication calls close().
	 */
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			BeldaNexShell shell = new BeldaNexShell(display,SWT.SHELL_TRIM);			
			shell.setLocation(GuiPositionUtil.getCentreOfWindow(shell,
					shell_width, shell_height));
			shell.open();
			shell.layout();
			// readAndDispatch returns false when no event is queued, and the thread then sleeps
			// until the next one arrives instead of spinning.
			while (!shell.isDisposed()) {

				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			// Any startup or event-loop exception is only printed, and main then returns.
			e.printStackTrace();
		}
	}

	/**
	 * BeldaNexShell constructor
	 * 
	 * @param display
	 * @param style
	 */
	public BeldaNexShell(Display display, int style) {
		// The implicit no-argument superclass constructor builds this window; display and style
		// reach only this second Shell. That second Shell is the parent of most file dialogs,
		// message boxes and dialogs opened below, while the menus, table and status bar live on
		// this window.
		shell = new Shell(display, SWT.ON_TOP | SWT.NO_TRIM);
		createContents(shell);
		// Registered after the widgets exist so that BouncyCastle algorithms and the BKS and UBER
		// store types are available to KeyStoreUtil. Security.addProvider appends it at the lowest
		// priority and returns -1 if a provider with that name is already installed.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * 初始化GUI组件
	 * @param shell
	 */
	protected void createContents(final Shell shell) {
		// The same static dimensions are used by main to compute the centred location, so changing
		// one without the other shifts the window off-centre.
		setSize(shell_width, shell_height);
		setText("BeldaNex [Keytool v1.0]");

		// Menu bar of this window, not of the separate dialog parent shell.
		Menu menu = new Menu(this, SWT.BAR);
		setMenuBar(menu);

		MenuItem menuItem_File = new MenuItem(menu, SWT.CASCADE);
		menuItem_File.setText("文件");

		Menu fileMenu = new Menu(menuItem_File);
		menuItem_File.setMenu(fileMenu);
		menuItem_newKeyStore = new MenuItem(fileMenu, SWT.NONE);
		menuItem_newKeyStore.setText("新建KeyStore");

		menuItem_openKeyStore = new MenuItem(fileMenu, SWT.NONE);
		menuItem_openKeyStore.setText("打开KeyStore");

		menuItem_saveKeyStore = new MenuItem(fileMenu, SWT.NONE);
		// Saving only makes sense once a store is loaded; updateMenu enables this only while the
		// wrapper reports unsaved changes.
		menuItem_saveKeyStore.setEnabled(false);
		menuItem_saveKeyStore.setText("保存KeyStore");

		menuItem_saveKeyStoreAs = new MenuItem(fileMenu, SWT.NONE);
		menuItem_saveKeyStoreAs.setEnabled(false);
		menuItem_saveKeyStoreAs.setText("KeyStore另存为");

		menuItem_keyStoreReport = new MenuItem(fileMenu, SWT.NONE);
		menuItem_keyStoreReport.setEnabled(false);
		menuItem_keyStoreReport.setText("输出KeyStore报告");

		new MenuItem(fileMenu, SWT.SEPARATOR);

		MenuItem menuItem_exit = new MenuItem(fileMenu, SWT.NONE);
		menuItem_exit.setText("退出");

		MenuItem menuItem_query = new MenuItem(menu, SWT.CASCADE);
		menuItem_query.setText("查看");

		Menu queryMenu = new Menu(menuItem_query);
		menuItem_query.setMenu(queryMenu);

		MenuItem menuItem_examineCert = new MenuItem(queryMenu, SWT.NONE);
		menuItem_examineCert.setText("检查证书");

		MenuItem menuItem_examineCRL = new MenuItem(queryMenu, SWT.NONE);
		menuItem_examineCRL.setText("检查CRL");

		MenuItem menuItem_operation = new MenuItem(menu, SWT.CASCADE);
		menuItem_operation.setText("操作");

		Menu operationMenu = new Menu(menuItem_operation);
		menuItem_operation.setMenu(operationMenu);

		menuItem_newKeyPair = new MenuItem(operationMenu, SWT.NONE);
		menuItem_newKeyPair.setEnabled(false);
		menuItem_newKeyPair.setText("生成密钥对");

		menuItem_importTrustCert = new MenuItem(operationMenu, SWT.NONE);
		menuItem_importTrustCert.setEnabled(false);
		menuItem_importTrustCert.setText("导入信任证书");

		menuItem_importKeyPair = new MenuItem(operationMenu, SWT.NONE);
		menuItem_importKeyPair.setEnabled(false);
		menuItem_importKeyPair.setText("导入密钥对");

		menuItem_setKeyStorePass = new MenuItem(operationMenu, SWT.NONE);
		menuItem_setKeyStorePass.setEnabled(false);
		menuItem_setKeyStorePass.setText("设置KeyStore密码");

		// Cascade holding one item per supported store type; updateMenu disables the item that
		// matches the current store's type.
		menuItem_setKeyStoreType = new MenuItem(operationMenu, SWT.CASCADE);
		menuItem_setKeyStoreType.setEnabled(false);
		menuItem_setKeyStoreType.setText("设置KeyStore类型");

		Menu keyStoreTypeMenu = new Menu(menuItem_setKeyStoreType);
		menuItem_setKeyStoreType.setMenu(keyStoreTypeMenu);
		jksMenuItem = new MenuItem(keyStoreTypeMenu, SWT.NONE);
		jksMenuItem.setText("JKS");

		jceksMenuItem = new MenuItem(keyStoreTypeMenu, SWT.NONE);
		jceksMenuItem.setText("JCEKS");

		pkcs12MenuItem = new MenuItem(keyStoreTypeMenu, SWT.NONE);
		pkcs12MenuItem.setText("PKCS#12");

		bksMenuItem = new MenuItem(keyStoreTypeMenu, SWT.NONE);
		bksMenuItem.setText("BKS");

		uberMenuItem= new MenuItem(keyStoreTypeMenu, SWT.NONE);
		uberMenuItem.setText("UBER");

		MenuItem menuItem_help = new MenuItem(menu, SWT.CASCADE);
		menuItem_help.setText("帮助");

		Menu helpMenu = new Menu(menuItem_help);
		menuItem_help.setMenu(helpMenu);

		MenuItem menuItem_about = new MenuItem(helpMenu, SWT.NONE);
		menuItem_about.setText("关于");

		MenuItem menuItem_securityProvider = new MenuItem(helpMenu, SWT.NONE);
		menuItem_securityProvider.setText("安全提供者");
		

		// Placed on the separate dialog parent shell with fixed bounds, not on this window, so it
		// takes no part in the grid layout set further down.
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBounds(0, -1, 492, 332);

		// MULTI allows selecting several rows and FULL_SELECTION highlights whole rows. The table
		// stays hidden until fillTable has loaded rows into it for the first time.
		kstable = new Table(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		kstable.setLayoutData(new GridData(GridData.FILL_BOTH));
		kstable.setLayout(new GridLayout());

		kstable.setLinesVisible(true);
		kstable.setHeaderVisible(true);
		kstable.setVisible(false);
		
		// Columns are packed while the table is still empty, so each initial width fits its header
		// text only.
		final TableColumn[] columns = createColumns(kstable);
		int n = columns.length;
		for (int k = 0; k < n; k++) {
			columns[k].pack();
		}
		
		// Right-click menu for table rows; the CSR and CA-reply items are also handed to the
		// listener attached further down.
		final Menu ks_popupmenu= new Menu(kstable);
		kstable.setMenu(ks_popupmenu);		
		MenuItem menuItem_CertDetail = new MenuItem(ks_popupmenu, SWT.NONE);
		menuItem_CertDetail.setText("查看证书");
		MenuItem menuItem_Export = new MenuItem(ks_popupmenu, SWT.NONE);
		menuItem_Export.setText("导出");
		MenuItem menuItem_GenCSR = new MenuItem(ks_popupmenu, SWT.NONE);
		menuItem_GenCSR.setText("产生CSR请求");
		MenuItem menuItem_ImportCAReply = new MenuItem(ks_popupmenu, SWT.NONE);
		menuItem_ImportCAReply.setText("导入CA对CSR的签名");
		new MenuItem(ks_popupmenu, SWT.SEPARATOR);
		menuItem_setKeyPass = new MenuItem(ks_popupmenu, SWT.NONE);
		menuItem_setKeyPass.setText("设置私钥保护密码");
		MenuItem menuItem_Delete = new MenuItem(ks_popupmenu, SWT.NONE);
		menuItem_Delete.setText("删除");
		MenuItem menuItem_Rename = new MenuItem(ks_popupmenu, SWT.NONE);
		menuItem_Rename.setText("重命名");
		
    		// Most actions are delegated to listener classes that receive this window; only the
    		// store-password and store-type items are handled inline below.
    		menuItem_newKeyStore.addSelectionListener(new NewKeyStoreListener(this));
    		menuItem_openKeyStore.addSelectionListener(new OpenKeyStoreListener(this));
    		menuItem_saveKeyStore.addSelectionListener(new SaveKeyStoreListener(this));
    		menuItem_saveKeyStoreAs.addSelectionListener(new SaveKeyStoreAsListener(this));
    		menuItem_newKeyPair.addSelectionListener(new GenerateKeyPairListener(this));
    		menuItem_importTrustCert.addSelectionListener(new ImportTrustedCertListener(this));
    		menuItem_importKeyPair.addSelectionListener(new ImportKeyPairListener(this));
    		addFocusListener(new FillTableOnFocusListener(this));
    		// Set after the table exists: with one grid column, the table's FILL_BOTH data takes
    		// the free space, and the status bar created last sits beneath it.
    		this.setLayout(new GridLayout());
    		menuItem_examineCert.addSelectionListener(new ExamineCertListener(this));
    		menuItem_examineCRL.addSelectionListener(new ExamineCRLListener(this));
    		menuItem_securityProvider.addSelectionListener(new ShowSecurityProvidersListener(this));
    		menuItem_exit.addSelectionListener(new ExitApplicationListener(this));
    		menuItem_about.addSelectionListener(new ShowAuthorListener(this));
    		menuItem_keyStoreReport.addSelectionListener(new KeyStoreReportListener(this));
    		// setKeyStorePassword marks the store changed, so updateMenu must run afterwards to
    		// enable the save item.
    		menuItem_setKeyStorePass.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					setKeyStorePassword();
					updateMenu();
				}
			});
    		// Parallel arrays: typeMenuItems[i] converts to menuTypes[i], so both must list the
    		// types in the same order. menuType is a fresh final copy for each pass, so every
    		// anonymous listener captures its own type.
    		MenuItem[] typeMenuItems = { jksMenuItem, jceksMenuItem, pkcs12MenuItem, bksMenuItem, uberMenuItem };
    		KeyStoreType[] menuTypes = { KeyStoreType.JKS, KeyStoreType.JCEKS, KeyStoreType.PKCS12, KeyStoreType.BKS, KeyStoreType.UBER };
    		for (int i = 0; i < typeMenuItems.length; i++) {
    			final KeyStoreType menuType = menuTypes[i];
    			typeMenuItems[i].addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						changeKeyStoreType(menuType);
						updateMenu();
					}
				});
    		}
    		//鼠标双击操作
    		kstable.addListener(SWT.MouseDoubleClick, new Listener(){

    		
				// Finds the row and cell under the double-click point and opens that entry using
				// the alias from column 0 and the type from column 1. Example: with top index 10
				// and a click in the third visible row, rows 10 and 11 miss and row 12 hits.
				public void handleEvent(Event event) {
					String entrytype=null;
					String sAlias=null;
					Rectangle clientArea =kstable.getClientArea();

				    Point pt = new Point(event.x, event.y);

				    // Rows above the top index are scrolled out of view and cannot be under the
				    // pointer, so the search starts at the first visible row.
				    int index =kstable.getTopIndex();

				    while (index <kstable.getItemCount()) {

				      boolean visible = false;

				      TableItem item =kstable.getItem(index);

				      for (int i = 0; i < COLUMN_NAMES.length; i++) {

				        Rectangle rect = item.getBounds(i);

				        if (rect.contains(pt)) {

				          System.out.println("Alias " + index + "-" + i + ":" + item.getText(i));
				          entrytype=item.getText(1);
				          System.out.println("entrytype=" + entrytype);
				          sAlias=item.getText(0);
				          
				          showSelectedEntry(entrytype,sAlias);
				        }

				        // visible records whether any cell of the row overlaps the client area.
				        // The first row with no such cell lies below the visible area, so the
				        // search returns there instead of walking the rest of the table.
				        if (!visible && rect.intersects(clientArea)) {

				          visible = true;

				        }

				      }

				      if (!visible)

				        return;

				      index++;

				    }


					
				}});
    		// The listener receives the two items tied to key-pair entries along with this window.
    		ks_popupmenu.addMenuListener(new EntryMenuShownListener(this, menuItem_GenCSR, menuItem_ImportCAReply));
    		menuItem_CertDetail.addSelectionListener(new ShowSelectedEntryListener(this));
    		menuItem_Export.addSelectionListener(new ExportSelectedEntryListener(this));
    		menuItem_GenCSR.addSelectionListener(new GenerateCsrSelectedEntryListener(this));
    		menuItem_ImportCAReply.addSelectionListener(new ImportCAReplySelectedEntryListener(this));
    		menuItem_Delete.addSelectionListener(new DeleteSelectedEntryListener(this));
    		menuItem_Rename.addSelectionListener(new RenameSelectedEntryListener(this));
    		menuItem_setKeyPass.addSelectionListener(new SetPasswordListener(this));
    		// Label shown as a sunken bordered strip along the bottom, 19 pixels high and
    		// stretched horizontally; setStatusBarText writes into it.
    		this.status_bar = new Label(this, SWT.BORDER | SWT.HORIZONTAL | SWT.SHADOW_IN);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END);
			gridData.heightHint = 19;
			gridData.widthHint = 484;
			gridData.horizontalSpan = 3;
			this.status_bar.setLayoutData(gridData);
    		
	}
	//打开后刷菜单
	final void updateMenu(){
		// With no store loaded the method does nothing, leaving the initial disabled state in
		// place.
		if (m_keyStoreWrap != null) {
			// Save is enabled only while the wrapper holds unsaved changes; save-as and the rest
			// are available for any loaded store.
			if (m_keyStoreWrap.isChanged())
				menuItem_saveKeyStore.setEnabled(true);
			else
				menuItem_saveKeyStore.setEnabled(false);

			menuItem_saveKeyStoreAs.setEnabled(true);
			menuItem_keyStoreReport.setEnabled(true);

			menuItem_newKeyPair.setEnabled(true);
			menuItem_importTrustCert.setEnabled(true);
			menuItem_importKeyPair.setEnabled(true);
			menuItem_setKeyStorePass.setEnabled(true);
			menuItem_setKeyStoreType.setEnabled(true);

			// The status text shows the entry count and type, then the table is rebuilt so it
			// matches the store after whatever action ran.
			setDefaultStatusBarText();
			KeyStore keyStore = m_keyStoreWrap.getKeyStore();
			this.fillTable();
			// PKCS#12 key entries all use the fixed dummy password, so setting a per-entry
			// password is not offered for that type.
			if (keyStore.getType().equals(KeyStoreType.PKCS12.toString()))
				menuItem_setKeyPass.setEnabled(false);
			else
				menuItem_setKeyPass.setEnabled(true);

			// Enables all five type items, then disables the one matching the current type so
			// converting to the same type is not offered. Example: a JCEKS store leaves JKS,
			// PKCS#12, BKS and UBER enabled. An unmatched type string leaves all five enabled.
			menuItem_setKeyStoreType.setEnabled(true);
			jksMenuItem.setEnabled(true);
			jceksMenuItem.setEnabled(true);
			pkcs12MenuItem.setEnabled(true);
			bksMenuItem.setEnabled(true);
			uberMenuItem.setEnabled(true);

			String sType = keyStore.getType();
			if (sType.equals(KeyStoreType.JKS.toString())) {
				jksMenuItem.setEnabled(false);
			} else if (sType.equals(KeyStoreType.JCEKS.toString())) {
				jceksMenuItem.setEnabled(false);
			} else if (sType.equals(KeyStoreType.PKCS12.toString())) {
				pkcs12MenuItem.setEnabled(false);
			} else if (sType.equals(KeyStoreType.BKS.toString())) {
				bksMenuItem.setEnabled(false);
			} else if (sType.equals(KeyStoreType.UBER.toString())) {
				uberMenuItem.setEnabled(false);
			}
		}
	}

	/**
	 * 打开密钥库 
	 */
	final boolean openKeyStore() {
		// 1.if needSave ,then if want save ,then save ,else check
		if (needSave()) {
			// YES saves first and gives up if that save fails; CANCEL gives up; NO continues and
			// discards the pending changes.
			int iWantSave = wantSave();
			if (iWantSave == SWT.YES) {
				if (!saveKeyStore()) {
					return false;
				}
			} else if (iWantSave == SWT.CANCEL) {
				return false;
			}
		}
		File fOpenFile = null;
		// open() returns null when the user cancels, which ends the action before anything
		// changes.
		FileDialog dlg = new FileDialog(shell, SWT.OPEN);
		String fileName = dlg.open();
		if (fileName == null)
			return false;
		
		// 2.set title, get file
		dlg.setText(m_res.getString("BeldaNex.Client.OpenKeyStore.Title"));
		if(fileName != null)
			fOpenFile = new File(fileName);
		// 3.open the selected file
		if(openKeyStore(fOpenFile))
			return true;
		else
		{
			
			return false;
		}

	}

	/**
	 * 打开密钥库
	 * 
	 * @param fKeyStore
	 */
	boolean openKeyStore(File fKeyStore) {
		// 1.if (not a file) then tip and return
		if(fKeyStore.isFile() == false){
			// A directory or a missing path is refused with a warning before any password is asked
			// for.
			MessageBox messageBox = new MessageBox(shell,
					SWT.CENTER | SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_WARNING);
			messageBox.setMessage(MessageFormat.format(m_res
					.getString("BeldaNex.Client.NotFile.message"),
					fKeyStore));
			messageBox.setText(m_res.getString("BeldaNex.Client.OpenKeyStore.Title"));
			messageBox.open();
			return false;
		}
		// 2.new a DlgGetPassword ,enter password
		DlgGetPassword dGetPassword = new DlgGetPassword(shell, m_res
				.getString("BeldaNex.Client.EnterKeyStorePass.Title"), true);
		// A null password means the dialog was cancelled.
		dGetPassword.open();
		char[] cPassword=dGetPassword.getPassword();

		if (cPassword == null)
			return false;
		// 3.try each keystore type with the password
		try {
			KeyStore openedKeyStore = null;
			// Tries the five types in this order and keeps the first that loads, storing each
			// failure at the same index in cexs. Example: a PKCS#12 file fails as JKS and JCEKS,
			// so iCnt reaches 2, the load succeeds and the loop breaks.
			KeyStoreType[] keyStoreTypes = { KeyStoreType.JKS,
					KeyStoreType.JCEKS, KeyStoreType.PKCS12, KeyStoreType.BKS, KeyStoreType.UBER };
			CryptoException[] cexs = new CryptoException[keyStoreTypes.length];
			int iCnt = 0;
			while (iCnt < keyStoreTypes.length) {
				try {
					openedKeyStore = KeyStoreUtil.loadKeyStore(fKeyStore,
							cPassword, keyStoreTypes[iCnt]);
					break;
				} catch (CryptoException cex) {
					cexs[iCnt] = cex;
					iCnt++;
				}
			}
			// if wrong password
			if (openedKeyStore == null) {

				return false;
			}
			// if open successfully
			m_keyStoreWrap = new KeyStoreWrapper(openedKeyStore, fKeyStore,
					cPassword);
			m_lastDir.updateLastDir(fKeyStore);
			this.fillTable();
				return true;

		} catch (FileNotFoundException ex) {
			MessageBox messageBox = new MessageBox(shell, SWT.OK
					| SWT.ICON_WARNING);
			messageBox.setMessage(MessageFormat.format(m_res
					.getString("BeldaNex.Client.NoReadFile.message"),
					new Object[] { fKeyStore }));
			messageBox.setText(m_res
					.getString("BeldaNex.Client.OpenKeyStore.Title"));
			messageBox.open();
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 新建密钥库---创建密钥库
	 */
	final boolean newKeyStore() {
		// Same save prompt as openKeyStore: YES saves and gives up if saving fails, CANCEL gives
		// up, NO discards.
		if (needSave()) {
			int iWantSave = wantSave();
			if (iWantSave == SWT.YES) {
				System.out.println("保存......");
				if (!saveKeyStore()) {
					return false;
				}
			} else if (iWantSave == SWT.CANCEL) {
				return false;
			}
		}
		DNewKeyStoreType dNewKeyStoreType = new DNewKeyStoreType(shell);
		dNewKeyStoreType.getParent().setLocation(300,0);
		dNewKeyStoreType.open();
		KeyStoreType keyStoreType = dNewKeyStoreType.getKeyStoreType();
		// A null type means the type dialog was cancelled.
		if (keyStoreType == null){
			return false;
		}
		KeyStore newKeyStore =null;
		try {
			newKeyStore = KeyStoreUtil.createKeyStore(keyStoreType);
		} catch (CryptoException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The wrapper has no file or password, so the first save is routed through saveKeyStoreAs.
		// Marking it changed makes needSave prompt before the new store is replaced or the
		// application exits.
		m_keyStoreWrap = new KeyStoreWrapper(newKeyStore);
		m_keyStoreWrap.setChanged(true);

		System.out.println("创建了新的密钥库！类型为"
				+ m_keyStoreWrap.getKeyStore().getType());
	

	return true;
	}

	/**
	 * 是否保存改动
	 * @return
	 */
	int wantSave() {
		// bring up a dialog asking whether user wants to save the currently
		// loaded keystore or not
		File fKeyStoreFile = m_keyStoreWrap.getKeyStoreFile();
		// Callers reach here only after needSave returned true, so the wrapper is non-null; a
		// store never saved is named with the untitled label.
		String sKeyStoreName;
		if (fKeyStoreFile != null)
			sKeyStoreName = fKeyStoreFile.getName();
		else
			sKeyStoreName = m_res.getString("BeldaNex.Client.Untitled");

		String sMessage = MessageFormat.format(m_res
				.getString("BeldaNex.Client.WantSaveChanges.message"),
				new String[] { sKeyStoreName });
		MessageBox messageBox = new MessageBox(shell,SWT.YES| SWT.NO
		| SWT.CANCEL | SWT.ICON_QUESTION);
		messageBox.setMessage(sMessage);
		messageBox.setText(m_res.getString("BeldaNex.Client.WantSaveChanges.Title"));
		// Returns the SWT id of the chosen button (YES, NO or CANCEL), which the callers compare
		// directly.
		int iSelected = messageBox.open();
		return iSelected;
	}

	/**
	 * 保存密钥库---保存到文件
	 * @return
	 */
	boolean saveKeyStore() {
		//1.check if the keystore is null
		if (m_keyStoreWrap == null)
			return false;
		//2.check if the file is null ,if is null,use save different 
		File fSaveFile = m_keyStoreWrap.getKeyStoreFile();
		// A store with no file yet is saved through the save-as path, and its result is returned.
		if (fSaveFile == null) {
			if (!saveKeyStoreAs()) 
				return false;
			else
				return true;
		}

		
		//3.get the password of the storekey
		//after this
		//the password|zero length|null
		//so judge null(never input)
		char[] cPassword = m_keyStoreWrap.getPassword();
		// The wrapper password is null only when none was ever given, as for a new store; a
		// cancelled prompt aborts the save.
		if(cPassword == null)
		{
			cPassword = getNewKeyStorePassword();
			if (cPassword == null) {
				return false;
			}
		}
		//4.try to save the keystore
		//if success ,change the flag
		//if failed,report
		try {
			// Password, file and the cleared changed flag are recorded only after the write
			// succeeds. Any exception shows a cannot-write warning and leaves the store flagged as
			// changed, so later prompts still ask to save.
			KeyStoreUtil.saveKeyStore(m_keyStoreWrap.getKeyStore(), fSaveFile,
					cPassword);
			m_keyStoreWrap.setPassword(cPassword);
			m_keyStoreWrap.setKeyStoreFile(fSaveFile);
			m_keyStoreWrap.setChanged(false);
			return true;
		} catch (Exception ex) {
			// a file that can't be opened, or a store that can't be written, is reported
			MessageBox messageBox = new MessageBox(shell, SWT.OK
					| SWT.ICON_WARNING);
			messageBox.setMessage(MessageFormat.format(m_res
					.getString("BeldaNex.Client.NoWriteFile.message"), fSaveFile));
			messageBox.setText(m_res
					.getString("BeldaNex.Client.SaveKeyStore.Title"));
			messageBox.open();
			return false;
		}
	}
		//获取一个新的keystore密码---用于保存keystore操作的新密码保存 
	private char[] getNewKeyStorePassword() {
		// Parented to this window rather than to the dialog shell; getPassword returns null when
		// the dialog is cancelled.
		DlgGetNewPassword dGetNewPassword = new DlgGetNewPassword(this, m_res
				.getString("BeldaNex.Client.SetKeyStorePassword.Title"));
		dGetNewPassword.open();
		char[] cPassword = dGetNewPassword.getPassword();

		return cPassword;
	}

	/**
	 * 另存密钥库
	 */
	final boolean saveKeyStoreAs() {
		//1.check if is null 
		if (m_keyStoreWrap == null)
			return false;
		// The new password is asked for whenever the store already has a file, or when it has
		// neither file nor password. Only a fileless store whose password was set earlier, for
		// example through setKeyStorePassword, keeps its password without a prompt.
		char[] cPassword = m_keyStoreWrap.getPassword();
		//从密钥库获取的密钥为空，从用户获取
		//考虑有密钥库口令时情况
		if (m_keyStoreWrap.getKeyStoreFile() !=null || (m_keyStoreWrap.getKeyStoreFile() == null)&&cPassword == null) {
			cPassword = getNewKeyStorePassword();
			if (cPassword == null) {
				return false;
			}
		}
		//开始保存
		File fSaveFile = null;
		// Cancelling the save dialog returns false before anything is written; any password
		// collected above is dropped.
		FileDialog dlg = new FileDialog(shell, SWT.SAVE);
		String fileName = dlg.open();
		
		if (fileName != null) {
			fSaveFile = new File(fileName);
			try {
				// Each failure is printed and returns false, leaving the wrapper's file, password
				// and changed flag as they were.
				KeyStoreUtil.saveKeyStore(m_keyStoreWrap.getKeyStore(), fSaveFile,
					cPassword);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (CryptoException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			// From here on the wrapper points at the new file and password, so a later plain save
			// writes there.
			m_keyStoreWrap.setPassword(cPassword);
			m_keyStoreWrap.setKeyStoreFile(fSaveFile);
			m_keyStoreWrap.setChanged(false);
			return true;
		}
		
		else{
		return false;
		}
	}

	/**
	 * 设置密钥库密码---保存时使用的新密码
	 */
	final boolean setKeyStorePassword() {
		// Only the password held in the wrapper changes; the store's file is rewritten with it at
		// the next save, and the changed flag makes that save available.
		char[] cPassword = getNewKeyStorePassword();
		if (cPassword == null)
			return false;
		m_keyStoreWrap.setPassword(cPassword);
		m_keyStoreWrap.setChanged(true);
		return true;
	}

	/**
	 * 设置密钥库类型---新类型的密钥库存放同样的条目
	 */
	final boolean changeKeyStoreType(KeyStoreType keyStoreType) {
		// Copies every entry into a new store of the requested type. The new wrapper keeps the old
		// file and store password and replaces the old one only after all entries are copied.
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();
		try {
			KeyStore newKeyStore = KeyStoreUtil.createKeyStore(keyStoreType);
			KeyStoreWrapper newKeyStoreWrap = new KeyStoreWrapper(newKeyStore, m_keyStoreWrap.getKeyStoreFile(),
					m_keyStoreWrap.getPassword());
			for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
				String sAlias = aliases.nextElement();
				// Trusted-certificate entries need no password and are copied as they are.
				if (!keyStore.isKeyEntry(sAlias)) {
					newKeyStore.setCertificateEntry(sAlias, keyStore.getCertificate(sAlias));
					continue;
				}
				// A key entry's password comes from the cache, otherwise from the fixed PKCS#12
				// password when the source is PKCS#12, otherwise from the user. Cancelling aborts
				// the whole conversion and leaves the old store in place.
				char[] cPassword = m_keyStoreWrap.getEntryPassword(sAlias);
				if (cPassword == null) {
					cPassword = PKCS12_DUMMY_PASSWORD;
					if (!keyStore.getType().equals(KeyStoreType.PKCS12.toString())) {
						DlgGetPassword dGetPassword = new DlgGetPassword(shell, m_res
								.getString("BeldaNex.Client.KeyEntryPassword.Title") + " " + sAlias, true);
						dGetPassword.open();
						cPassword = dGetPassword.getPassword();
						if (cPassword == null)
							return false;
					}
				}
				// After the key is read with the source password, the target password is chosen. A
				// PKCS#12 target uses the fixed password; a PKCS#12 source going to another type
				// asks for a new one; otherwise the same password is kept. Example: JKS to JCEKS
				// keeps the entry password, while PKCS#12 to JKS prompts.
				Key key = keyStore.getKey(sAlias, cPassword);
				if (keyStoreType == KeyStoreType.PKCS12)
					cPassword = PKCS12_DUMMY_PASSWORD;
				else if (keyStore.getType().equals(KeyStoreType.PKCS12.toString())) {
					DlgGetNewPassword dGetNewPassword = new DlgGetNewPassword(shell, m_res
							.getString("BeldaNex.Client.KeyEntryPassword.Title") + " " + sAlias, true);
					dGetNewPassword.open();
					cPassword = dGetNewPassword.getPassword();
					if (cPassword == null)
						return false;
				}
				newKeyStore.setKeyEntry(sAlias, key, cPassword, keyStore.getCertificateChain(sAlias));
				// Caching the password in the new wrapper lets later entry actions skip the
				// prompt.
				newKeyStoreWrap.setEntryPassword(sAlias, cPassword);
			}
			// The changed flag ensures the converted store is offered for saving.
			m_keyStoreWrap = newKeyStoreWrap;
			m_keyStoreWrap.setChanged(true);
			return true;
		} catch (Exception ex) {
			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();
			return false;
		}
	}

	/**
	 * 检查证书
	 */
	final boolean examineCert() {
		// 1.select a file ,if get a file
		FileDialog dlg = new FileDialog(shell, SWT.OPEN);
		// A null name means the dialog was cancelled, which leads to the early false return below.
		String fileName = dlg.open();
		dlg.setText(m_res.getString("BeldaNex.Client.ExamineCertificate.Title"));
		File fCertFile = null;
		if(fileName!=null){
		 fCertFile = new File(fileName);
		}
		
		
		if(fCertFile==null){
		 return false;
		}
		// 2.open the file and check for the X509 certificate('s chain)
		X509Certificate[] certs = openCert(fCertFile);
		// The last directory is updated even when loading failed and openCert returned null.
		m_lastDir.updateLastDir(fCertFile);

		// 3.display three style simultaneously---display itself,certificate
		// chain,trust list
		try {
			// openCert has already reported a null or empty result, so this branch just returns
			// false.
			if (certs != null && certs.length > 0) {
				// Opened non-modal, with the file name in the title; the certificates are shown in
				// the order they were read.
				DlgViewCertificate dViewCertificate = new DlgViewCertificate(
						shell, MessageFormat.format(m_res
								.getString("BeldaNex.Client.CertDetailsFile.Title"),
								new String[] { fCertFile.getName() }), false,
						certs);
				dViewCertificate.open();
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();
			return false;
		}

	}

	/**
	 * 检查CRL
	 * 
	 * @return
	 */
	final boolean examineCRL() {
		// Same file-picking pattern as examineCert; a cancelled dialog returns false.
		FileDialog dlg = new FileDialog(shell, SWT.OPEN);
		String fileName = dlg.open();
		dlg.setText(m_res.getString("BeldaNex.Client.ExamineCertificate.Title"));
		File fCRLFile = null;
		if(fileName!=null){
			fCRLFile = new File(fileName);
		}
		
		
		if(fCRLFile==null){
		 return false;
		}
		// openCRL reports its own errors and returns null, so only a loaded CRL opens the viewer.
		X509CRL crl = openCRL(fCRLFile);
		if (crl != null) {
			DlgViewCRL dViewCRL = new DlgViewCRL(shell, MessageFormat.format(
					m_res.getString("BeldaNex.Client.CrlDetailsFile.Title"),
					new String[] { fCRLFile.getName() }), false, crl);

			dViewCRL.open();
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 打开CRL
	 * 
	 * @param fCRLFile
	 */
	private X509CRL openCRL(File fCRLFile) {
		// A file that cannot be read gets a warning, other failures get the exception dialog, and
		// both return null.
		try {
			X509CRL crl = X509CertUtil.loadCRL(fCRLFile);
			return crl;
		} catch (FileNotFoundException ex) {
			MessageBox messageBox = new MessageBox(shell, SWT.OK
					| SWT.ICON_WARNING);
			messageBox.setMessage(MessageFormat.format(m_res
					.getString("BeldaNex.Client.NoReadFile.message"),
					new File[] { fCRLFile }));
			messageBox
					.setText(m_res.getString("BeldaNex.Client.CrlDetailsFile.Title"));
			messageBox.open();
			return null;
		} catch (Exception ex) {
			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();
			return null;
		}

	}

	/**
	 * True only when a store is loaded and flagged changed; a freshly created store is flagged at
	 * once.
	 */
	boolean needSave() {
		boolean bNeedSave = false;
		if (m_keyStoreWrap != null && m_keyStoreWrap.isChanged()) {
			bNeedSave = true;
		}
		return bNeedSave;
	}

	/**
	 * 表格赋值
	 */
	void fillTable() {
		// Rebuilds the table from a KeyStoreTableModel loaded from the current store, writing each
		// cell's toString into a new TableItem. Old rows are removed first so repeated calls do
		// not duplicate entries. A store must be loaded.
		KeyStoreTableModel ksmodel = new KeyStoreTableModel();
		this.m_keyStoreWrap.getKeyStore();
		kstable.removeAll();
		try {
			ksmodel.load(m_keyStoreWrap.getKeyStore());
			// Rows and columns follow the model; column j of the model lands in table column j, so
			// the model's column order must match COLUMN_NAMES.
			for (int i = 0; i < ksmodel.getRowCount(); i++) {
				TableItem ksTableItem = new TableItem(kstable, SWT.NONE);
				for (int j = 0; j < ksmodel.getColumnCount(); j++) {

						ksTableItem.setText(j, ksmodel.getValueAt(i, j)
								.toString());
						System.out.println("settext->[" + j + "]" + "   "
								+ ksmodel.getValueAt(i, j).toString());
					
				}
			}
			
			// The table becomes visible after the first successful fill. A KeyStoreException from
			// the model is only printed, and in that case this call does not make the table
			// visible.
			kstable.setVisible(true);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
	}
	//创建表格组件,设置各列名称 
	private TableColumn[] createColumns(final Table table) {
		// One right-aligned column per header name, in header order.
		TableColumn[] columns = new TableColumn[COLUMN_NAMES.length];
		int n = columns.length;
		for (int i = 0; i < n; i++) {
			columns[i] = new TableColumn(table, SWT.RIGHT);
			columns[i].setText(COLUMN_NAMES[i]);
		}
		return columns;
	}
	/**
	 * 生成密钥对
	 * 
	 * @return
	 */
	final boolean generateKeyPair() {
		// Runs three dialogs in sequence: key parameters, generation progress, then certificate
		// details. Cancelling or failing any of them returns false.
		DlgGenerateKeyPair dlgGenerateKeyPair = new DlgGenerateKeyPair(shell);
		dlgGenerateKeyPair.open();
		if (!dlgGenerateKeyPair.isSuccessful())
			return false;

		int iKeySize = dlgGenerateKeyPair.getKeySize();
		KeyPairType keyPairType = dlgGenerateKeyPair.getKeyPairType();

		DlgGeneratingKeyPair dGeneratingKeyPair = new DlgGeneratingKeyPair(
				this, keyPairType, iKeySize);
		// Generation is started before the progress dialog opens. After it closes, a null key pair
		// means generation was cancelled or failed.
		dGeneratingKeyPair.startKeyPairGeneration();
		dGeneratingKeyPair.open();
		KeyPair keyPair = dGeneratingKeyPair.getKeyPair();
		if (keyPair == null)
			return false;

		// The certificate dialog gets the wrapper along with the key pair, and the table is
		// refilled from the store only after it reports success.
		DlgGenerateCertificate dGenerateCertificate = new DlgGenerateCertificate(
				shell, m_res
						.getString("BeldaNex.Client.GenerateCertificate.Title"),
				m_keyStoreWrap, keyPair, keyPairType);
		dGenerateCertificate.open();
		if (!dGenerateCertificate.isSuccessful())
			return false;
	
		fillTable();
		
		MessageBox messageBox = new MessageBox(shell, SWT.OK
		| SWT.ICON_INFORMATION);
		messageBox.setMessage(m_res
				.getString("BeldaNex.Client.KeyPairGenerationSuccessful.message"));
		messageBox.setText(m_res
				.getString("BeldaNex.Client.GenerateCertificate.Title"));
		messageBox.open();
		return true;
	}

	/**
	 * 倒入信任证书
	 * 
	 * @return
	 */
	final boolean importTrustedCert() {
		//open a certificate file
		FileDialog dlg = new FileDialog(shell, SWT.OPEN);
		// A null name from a cancelled dialog leaves fCertFile null, and the method returns false.
		String fileName = dlg.open();

		dlg.setText(m_res
				.getString("BeldaNex.Client.ImportTrustCert.Title"));
		File fCertFile = null;
	
		if(fileName!=null){
		  fCertFile = new File(fileName);
		 }

		if (fCertFile == null)
			return false;
		return importTrustedCert(fCertFile);
	}

	final boolean importTrustedCert(File fCertFile) {
		// openCert returns null on read errors and an empty array when no certificate was found;
		// both end the import.
		X509Certificate[] certs = openCert(fCertFile);
		if(certs != null && certs.length != 0){

				// 1.if the number of certificate more than 1, tip and return
				if (certs.length > 1) {
					
					MessageBox messageBox = new MessageBox(shell, SWT.OK
							| SWT.ICON_ERROR);
					messageBox
							.setMessage(m_res
									.getString("BeldaNex.Client.NoMultipleTrustCertImport.message"));
					messageBox
							.setText(m_res
									.getString("BeldaNex.Client.ImportTrustCert.Title"));
					messageBox.open();
					return false;
				}
				X509Certificate trustCert = certs[0];
				try {
					// 2.match the certificate
					KeyStore keyStore = m_keyStoreWrap.getKeyStore();
					// matchCertificate yields the alias of an identical certificate already in the
					// store; importing it again needs an explicit YES.
					String sMatchAlias = X509CertUtil.matchCertificate(
							keyStore, trustCert);
					
					// The same certificate already exists under sMatchAlias; NO and CANCEL stop
					// the import at this point.
					if (sMatchAlias != null) {
						MessageBox messageBox = new MessageBox(shell, SWT.YES
								| SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
						messageBox
								.setMessage(MessageFormat
										.format(m_res
												.getString("BeldaNex.Client.TrustCertExistsConfirm.message"),
												new String[] { sMatchAlias }));
						messageBox
								.setText(m_res
										.getString("BeldaNex.Client.ImportTrustCert.Title"));
						int iSelected = messageBox.open();
						if (iSelected != SWT.YES)
							return false;
					}
					// 3.genetate certchain,match the root cert
					if (m_bUseCaCerts && m_caCertsKeyStore == null) {
						m_caCertsKeyStore = openCaCertsKeyStore();
						if (m_caCertsKeyStore == null)
							return false;
					}
					KeyStore[] compKeyStores = null;
					// With CA certificates enabled, that store is searched before the current one
					// when building the trust path.
					if (m_bUseCaCerts) {
						compKeyStores = new KeyStore[] { m_caCertsKeyStore,
								keyStore };
					} else {
						compKeyStores = new KeyStore[] { keyStore };
					}
					// A null chain means no trust path was found. The user is told, shown the
					// certificate and asked to accept it, and only a NO answer stops the import.
					X509Certificate[] trustChain = X509CertUtil
							.establishTrust(compKeyStores, trustCert);
					if (trustChain == null) {
						MessageBox messageBox = new MessageBox(shell, SWT.OK
								| SWT.ICON_INFORMATION);
						messageBox
								.setMessage(m_res
										.getString("BeldaNex.Client.NoTrustPathCertConfirm.message"));
						messageBox
								.setText(m_res
										.getString("BeldaNex.Client.ImportTrustCert.Title"));
						messageBox.open();

						DlgViewCertificate dViewCertificate = new DlgViewCertificate(
								shell,0,
								new X509Certificate[] { trustCert });
						dViewCertificate.open();

						MessageBox messageBox_Accept = new MessageBox(shell, SWT.YES
								| SWT.NO | SWT.ICON_QUESTION);
						messageBox_Accept.setMessage(MessageFormat.format(m_res
								.getString("BeldaNex.Client.AcceptTrustCert.message"),
								new String[] { sMatchAlias }));
						messageBox_Accept.setText(m_res
								.getString("BeldaNex.Client.ImportTrustCert.Title"));
						int iSelected = messageBox_Accept.open();
						if (iSelected == SWT.NO)
							return false;
					}
					// 4.get certificate alias
					DlgGetAlias dGetAlias = new DlgGetAlias(shell,0,
							X509CertUtil.getCertificateAlias(trustCert));
					dGetAlias.open();
					String sAlias = dGetAlias.getAlias();
					if (sAlias == null)
						return false;
					// 5.over write or not,using messagebox
					if (keyStore.containsAlias(sAlias)) {
						String sMessage = MessageFormat.format(m_res
								.getString("BeldaNex.Client.OverWriteEntry.message"),
								new String[] { sAlias });
						MessageBox messageBox = new MessageBox(shell, SWT.YES
								| SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
						messageBox.setMessage(sMessage);
						messageBox.setText(m_res
								.getString("BeldaNex.Client.ImportTrustCert.Title"));
						int iSelected = messageBox.open();
						if (iSelected != SWT.YES)
							return false;
						keyStore.deleteEntry(sAlias);
					}
					// 6.set the trustcert
					keyStore.setCertificateEntry(sAlias, trustCert);
					m_keyStoreWrap.setChanged(true);
					m_lastDir.updateLastDir(fCertFile);
					MessageBox  messageBox = new MessageBox(shell,SWT.OK | SWT.ICON_INFORMATION);
					messageBox.setMessage(m_res.getString("BeldaNex.Client.ImportTrustCertSuccessful.message"));
					messageBox.setText(m_res
							.getString("BeldaNex.Client.ImportTrustCert.Title"));
					messageBox.open();
					return true;
				} catch (Exception ex) {
					DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
					dThrowable.open();
					return false;
				}
		}
		else{
			return false;
		}

	}
	/**
	 * 打开证书文件
	 * 
	 * @param fCertFile
	 * @return
	 */
	private X509Certificate[] openCert(File fCertFile) {
		// An empty result triggers a warning but is still returned, so callers must check the
		// length themselves.
		try {
			X509Certificate[] certs = X509CertUtil
					.loadCertificates(fCertFile);
			if(certs.length==0){
				MessageBox messageBox = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
				messageBox.setMessage(MessageFormat.format(m_res
						.getString("BeldaNex.Client.NoCertsFound.message"),
						new Object[] { fCertFile }));
				
				messageBox
						.setText(m_res
								.getString("BeldaNex.Client.OpenCertificate.Title"));
				messageBox.open();
			}
			return certs;
		} catch (FileNotFoundException ex) {
			// A file that cannot be read is reported and null is returned; other failures show the
			// exception dialog, parented to this window, and also return null.
			MessageBox messageBox = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
			messageBox.setMessage(MessageFormat.format(m_res
					.getString("BeldaNex.Client.NoReadFile.message"),
					new Object[] { fCertFile }));
			messageBox.setText(m_res
					.getString("BeldaNex.Client.OpenCertificate.Title"));
			messageBox.open();
			return null;
		} catch (Exception ex) {
			DlgThrowable dThrowable = new DlgThrowable(this, true, ex);
			dThrowable.open();
			return null;
		}

	}
	/**
	 * 打开证书仓库
	 * 
	 * @return
	 */
	private KeyStore openCaCertsKeyStore() {
		// Probes the CA certificates file with the same five types in the same order as
		// openKeyStore, using a password the user enters; a cancelled prompt returns null.
		DlgGetPassword dGetPassword = new DlgGetPassword(shell, m_res
				.getString("BeldaNex.Client.EnterKeyStorePass.Title"), true);
		dGetPassword.open();
		char[] cPassword = dGetPassword.getPassword();
		if (cPassword == null)
			return null;
		try {
			KeyStore caCertsKeyStore = null;
			KeyStoreType[] keyStoreTypes = { KeyStoreType.JKS,
					KeyStoreType.JCEKS, KeyStoreType.PKCS12, KeyStoreType.BKS, KeyStoreType.UBER };
			CryptoException[] cexs = new CryptoException[keyStoreTypes.length];
			int iCnt = 0;
			while (iCnt < keyStoreTypes.length) {
				try {
					caCertsKeyStore = KeyStoreUtil.loadKeyStore(
							m_fCaCertsFile, cPassword, keyStoreTypes[iCnt]);
					break;
				} catch (CryptoException cex) {
					cexs[iCnt] = cex;
					iCnt++;
				}
			}
			// When every type failed, YES shows each stored failure in type order, for example
			// five dialogs, one per type, and returns null. NO falls through to the final return,
			// which also yields null here.
			if (caCertsKeyStore == null) {
				MessageBox messageBox = new MessageBox(shell, SWT.YES
						| SWT.NO | SWT.ICON_QUESTION);
				String sMessage = MessageFormat.format(m_res
						.getString("BeldaNex.Client.NoOpenCaCertsKeyStore.message"),
						new Object[] { m_fCaCertsFile });
				messageBox.setMessage(sMessage);
				messageBox.setText(m_res.getString("BeldaNex.Client.OpenCaCertsKeyStore.Title"));
				int iSelected = messageBox.open();
				//单击了"是"则逐个显示各类型的加载错误
				if (iSelected == SWT.YES) {
					for (int iCnt1 = 0; iCnt1 < cexs.length; iCnt1++) {
						DlgThrowable dlgThrowable = new DlgThrowable(
								shell,
								MessageFormat
										.format(
												m_res
														.getString("BeldaNex.Client.NoOpenCaCertsKeyStore.Title"),
												new Object[] { keyStoreTypes[iCnt1] }),
								true, cexs[iCnt1]);
						dlgThrowable.open();
					}
					return null;
				}
			} else {
				// Reached only when one of the types loaded.
				return caCertsKeyStore;
			}
			return caCertsKeyStore;
		} catch (FileNotFoundException ex) {
			MessageBox messageBox = new MessageBox(shell,SWT.OK | SWT.ICON_INFORMATION);
			messageBox.setMessage(MessageFormat.format(m_res
					.getString("BeldaNex.Client.NoReadFile.message"),
					new Object[] { m_fCaCertsFile }));
			messageBox.setText(m_res
					.getString("BeldaNex.Client.OpenCaCertsKeyStore.Title"));
			messageBox.open();
			return null;
		} catch (Exception ex) {
			DlgThrowable dlgThrowable = new DlgThrowable(shell, true, ex);
			dlgThrowable.open();
			return null;
		}
	}
	/**
	 * 导入密钥对
	 * 
	 * @return
	 */
	final boolean importKeyPair() {
		// 1.checking & prepared
		FileDialog dlg = new FileDialog(shell, SWT.OPEN);
		// A null name from a cancelled dialog leaves fPkcs12 null, and the method returns false.
		String fileName = dlg.open();
		dlg.setText(m_res
				.getString("BeldaNex.Client.ImportTrustCert.Title"));
		File fPkcs12 = null;
		if(fileName!=null)
		 fPkcs12 = new File(fileName);
		
		if (fPkcs12 == null) return false;
		return importKeyPair(fPkcs12);
	}

	final boolean importKeyPair(File fPkcs12) {
		// The current store is fetched before the file check, so a store must already be loaded.
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();
		if (fPkcs12.isFile() == false) {
			MessageBox messageBox = new MessageBox(shell,SWT.OK | SWT.ICON_INFORMATION);
			messageBox.setMessage(MessageFormat.format(m_res
					.getString("BeldaNex.Client.NotFile.message"),
					new File[] { fPkcs12 }));
			messageBox
					.setText(m_res.getString("BeldaNex.Client.ImportKeyPair.Title"));
			messageBox.open();
			return false;
		}
		// Password of the PKCS#12 file itself, not of the target store; a null value means the
		// dialog was cancelled.
		DlgGetPassword dGetPassword = new DlgGetPassword(shell, m_res
				.getString("BeldaNex.Client.Pkcs12Password.Title"), true);
		dGetPassword.open();
		char[] cPkcs12Password = dGetPassword.getPassword();
		if (cPkcs12Password == null)
			return false;
		// 2.load pkcs12 file
		try {
			// The file is loaded only as PKCS#12, and a failure goes to the exception dialog at
			// the end.
			KeyStore pkcs12 = KeyStoreUtil.loadKeyStore(fPkcs12,
					cPkcs12Password, KeyStoreType.PKCS12);
			m_lastDir.updateLastDir(fPkcs12);
			//import keypair file
			DlgImportKeyPair dImportKeyPair = new DlgImportKeyPair(shell,
					true, pkcs12);
			dImportKeyPair.open();
			Key privateKey = dImportKeyPair.getPrivateKey();
			Certificate[] certs = dImportKeyPair
					.getCertificateChain();

			if (privateKey == null || certs == null)
				return false;//failed to get privatekey---cancel
			//3.check whether overwrite or not
			String sAlias = null;
			// The suggested alias is derived from the first certificate of the chosen chain.
			DlgGetAlias dGetAlias = new DlgGetAlias(shell, m_res
					.getString("BeldaNex.Client.KeyPairEntryAlias.Title"), true,
					X509CertUtil.getCertificateAlias(X509CertUtil.convertCertificate(certs[0])));

			dGetAlias.open();

			sAlias = dGetAlias.getAlias();
			if (sAlias == null)
				return false;
			// An existing alias is replaced only on YES, and the old entry is deleted before the
			// new one is added.
			if (keyStore.containsAlias(sAlias)) {
				String sMessage = MessageFormat.format(m_res
						.getString("BeldaNex.Client.OverWriteEntry.message"),
						new Object[] { sAlias });
				MessageBox messageBox_Accept = new MessageBox(shell,SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				messageBox_Accept.setMessage(sMessage);

				messageBox_Accept.setText(m_res
						.getString("BeldaNex.Client.KeyPairEntryAlias.Title"));
				int iSelected = messageBox_Accept.open();
				if (iSelected == SWT.NO)
					return false;
				keyStore.deleteEntry(sAlias);
			}
			//4.check whether need password
			char[] cPassword = PKCS12_DUMMY_PASSWORD;
			if (!keyStore.getType()
					.equals(KeyStoreType.PKCS12.toString())) {
				DlgGetNewPassword dGetNewPassword = new DlgGetNewPassword(shell,
						m_res.getString("BeldaNex.Client.KeyEntryPassword.Title"), true);
				dGetNewPassword.open();
				cPassword = dGetNewPassword.getPassword();
				if (cPassword == null)
					return false;
			}
			//5.save in memory
			keyStore.setKeyEntry(sAlias, privateKey, cPassword, certs);
			m_keyStoreWrap.setEntryPassword(sAlias, cPassword);
			m_keyStoreWrap.setChanged(true);
			
			MessageBox messageBox = new MessageBox(shell,SWT.OK | SWT.ICON_INFORMATION);
			messageBox.setMessage(m_res
					.getString("BeldaNex.Client.KeyPairImportSuccessful.message"));
			messageBox.setText(m_res
					.getString("BeldaNex.Client.ImportKeyPair.Title"));
			messageBox.open();
			return true;
		} catch (Exception ex) {
			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();
			return false;
		}

	}
	/**
	 * 查看当前选择项
	 * 
	 * @return
	 */
	final boolean showSelectedEntry(String entrytype, String sAlias) {
		// 1.check the entry type
		if (entrytype.equals(KeyStoreTableModel.KEY_ENTRY))
			return false;
		// 2.collect the certificates and show them
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();
		try {
			X509Certificate[] certs;
			// Key entries show their whole certificate chain; certificate entries are wrapped in a
			// one-element array.
			if (keyStore.isKeyEntry(sAlias)) {
				certs = X509CertUtil.convertCertificates(keyStore
						.getCertificateChain(sAlias));
			} else {
				certs = new X509Certificate[1];
				certs[0] = X509CertUtil.convertCertificate(keyStore
						.getCertificate(sAlias));
			}
			DlgViewCertificate dViewCertificate = new DlgViewCertificate(
					shell, MessageFormat.format(m_res
							.getString("BeldaNex.Client.CertDetailsEntry.Title"),
							new String[] { sAlias }), false, certs);
			dViewCertificate.open();
			return true;

		} catch (Exception ex) {
			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();

		}

		return false;

	}
	/**
	 * 输出选中项内容
	 * 
	 * @return
	 */
	final boolean exportSelectedEntry(String entrytype, String sAlias) {
		// 1.check the entry type
		if (entrytype.equals(KeyStoreTableModel.KEY_ENTRY))
			return false;
		// 2.export
		try {
			// Export itself, including the choice of file and format, happens inside DlgExport
			// with the wrapper and alias; an unsuccessful dialog returns false without a message.
			DlgExport dExport = new DlgExport(shell, true, m_keyStoreWrap, sAlias);
			dExport.open();
			if (!dExport.isSuccessful())
				return false;
			MessageBox messageBox = new MessageBox(shell,SWT.OK | SWT.ICON_INFORMATION);
			messageBox.setMessage(m_res.getString("BeldaNex.Client.ExportSuccessful.message"));
			messageBox.setText(m_res.getString("BeldaNex.Client.Export.Title"));
			messageBox.open();
			return true;

		} catch (Exception ex) {
			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();
			return false;

		}
	}
	/**
	 * 生成CSR
	 * 
	 * @return
	 */
	final boolean generateCsrSelectedEntry(String entrytype,String sAlias) {
		// 1.check the entry type
		if (entrytype.equals(KeyStoreTableModel.KEY_ENTRY)||entrytype.equals(KeyStoreTableModel.TRUST_CERT_ENTRY))
			return false;
		// 2.prepare
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();
		// Both KEY_ENTRY and TRUST_CERT_ENTRY types are refused above, so only the remaining entry
		// type reaches this point.
		File fCsrFile = null;
		try {
			// 3.get password
			char[] cPassword = m_keyStoreWrap.getEntryPassword(sAlias);
			if (cPassword == null) {
				cPassword = PKCS12_DUMMY_PASSWORD;

				if (!keyStore.getType().equals(
						KeyStoreType.PKCS12.toString())) {
					DlgGetPassword dGetPassword = new DlgGetPassword(shell,
							m_res
									.getString("BeldaNex.Client.KeyEntryPassword.Title"),
							true);
					dGetPassword.open();
					cPassword = dGetPassword.getPassword();
					if (cPassword == null)
						return false;
				}
			}
			// 4.okay,get privatekey
			PrivateKey privKey = (PrivateKey) keyStore.getKey(sAlias, cPassword);
			// 5.get password ok,memory it
			m_keyStoreWrap.setEntryPassword(sAlias, cPassword);
			// 6.choose a file
			fCsrFile = chooseCsrFile();
			if (fCsrFile == null)
				return false;

			// 7.if file exists,over write
			if (fCsrFile.isFile()) {
				String sMessage = MessageFormat.format(m_res
						.getString("BeldaNex.Client.OverWriteFile.message"),
						new File[] { fCsrFile });
				
				MessageBox messageBox = new MessageBox(shell,SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				messageBox.setMessage(sMessage);

				messageBox
						.setText(m_res.getString("BeldaNex.Client.GenerateCsr.Title"));
				int iSelected = messageBox.open();
				if (iSelected == SWT.NO)
					return false;
			}
			// 8.get certificate chain \generate csr
			X509Certificate cert = X509CertUtil.orderX509CertChain(
					X509CertUtil.convertCertificates(keyStore
							.getCertificateChain(sAlias)))[0];

			// The chain is ordered and its first certificate supplies the subject and public key;
			// the private key signs the PKCS#10 request, and the resulting text is written to the
			// chosen file.
			String sCsr = X509CertUtil
					.generatePKCS10CSR(cert, privKey);
			FileWriter fw = new FileWriter(fCsrFile);
			fw.write(sCsr);
			fw.close();
			String sMessage = m_res
					.getString("BeldaNex.Client.CsrGenerationSuccessful.message");
			MessageBox messageBox = new MessageBox(shell,SWT.OK | SWT.ICON_INFORMATION);
			messageBox.setMessage(sMessage);
			messageBox.setText(m_res
					.getString("BeldaNex.Client.GenerateCsr.Title"));
			messageBox.open();
			return true;
		} catch (FileNotFoundException ex) {
			String sMessage = MessageFormat.format(m_res
					.getString("BeldaNex.Client.NoWriteFile.message"),
					fCsrFile);
			MessageBox messageBox = new MessageBox(shell,SWT.OK | SWT.ICON_INFORMATION);
			messageBox.setMessage(sMessage);
			messageBox.setText(m_res.getString("BeldaNex.Client.GenerateCsr.Title"));
			messageBox.open();
			return false;
		} catch (Exception ex) {
			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();
			return false;
		}

	}
	/**
	 * 密钥库报告
	 * 
	 * @return
	 */
	final boolean keyStoreReport() {

		try {
			
			// The report dialog is parented to this window and gets only the KeyStore, not the
			// wrapper.
			DlgKeyStoreReport dKeyStoreReport = new DlgKeyStoreReport(this,false, m_keyStoreWrap.getKeyStore());
			dKeyStoreReport.open();
			return true;

		} catch (Exception ex) {
			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();
			return false;

		}
	}
	/**
	 * 选择CSR保存文件
	 * 
	 * @return
	 */
	File chooseCsrFile() {
		File fSaveFile = null;
		// Save dialog filtered to *.csr; returns null when cancelled.
		FileDialog dlg = new FileDialog(shell, SWT.SAVE);
		dlg.setText(m_res.getString("DExport.ExportCertificate.Title"));
		dlg.setFilterExtensions(new String[]{CSR_EXT});
		dlg.setFilterNames(new String[]{CSR_EXT});
		String fileName = dlg.open();
		File fExportFile = null;
		if(fileName!=null){
			 fExportFile=new File(fileName);
			return fExportFile;
		}
		else
		return null;
	}
	/**
	 * 导入CA对CSR的签名
	 * 
	 * @return
	 */
	final boolean importCAReplySelectedEntry(String entrytype, String sAlias) {

			// The entry type argument is not consulted here; the CA reply file is picked, and a
			// cancelled dialog returns false before any change.
			File fCertFile = chooseImportCAFile();
			if (fCertFile == null)return false;
			return importCAReplySelectedEntry(sAlias, fCertFile);
	}

	final boolean importCAReplySelectedEntry(String sAlias, File fCertFile) {
			// The reply's certificates are loaded through openCert, which reports read errors
			// itself.
			KeyStore keyStore = m_keyStoreWrap.getKeyStore();
			X509Certificate[] certs = openCert(fCertFile);
			if(certs != null && certs.length != 0){
			try {
				// Both chains are ordered, and their first certificates are compared by public
				// key. The reply must certify this entry's own key, otherwise it is rejected with
				// an error.
				certs = X509CertUtil.orderX509CertChain(certs);
				X509Certificate[] oldCerts = X509CertUtil
						.orderX509CertChain(X509CertUtil
								.convertCertificates(keyStore
										.getCertificateChain(sAlias)));
				//   check the publickey matching
				if (!oldCerts[0].getPublicKey().equals(
						certs[0].getPublicKey())) {
					String sMessage = m_res
							.getString("BeldaNex.Client.NoMatchPubKeyCaReply.message");
					MessageBox messageBox = new MessageBox(shell,SWT.OK | SWT.ICON_ERROR);
					messageBox.setMessage(sMessage);
					messageBox.setText(m_res
							.getString("BeldaNex.Client.ImportCaReply.Title"));
					messageBox.open();
					return false;
				}
				// Lazily loads the CA certificates store, as importTrustedCert does; failing to
				// load it aborts.
				if (m_bUseCaCerts && m_caCertsKeyStore == null) {
					m_caCertsKeyStore = openCaCertsKeyStore();
					if (m_caCertsKeyStore == null)
						return false;
				}
				X509Certificate[] newCertChain = null;
				// For a chain reply, the last certificate after ordering is taken as the root and
				// looked up in the CA store first, then in the current store. If neither holds it,
				// the user sees the root and must accept it; NO aborts, otherwise the reply chain
				// is used as is.
				if (certs.length > 1) {
					//4.1 more than one
					// check the root certificate
					// 1.get the root certificate
					X509Certificate rootCert = certs[certs.length - 1];
					// 2.if match
					String sMatchAlias = null;
					if (m_bUseCaCerts)
						sMatchAlias = X509CertUtil.matchCertificate(
								m_caCertsKeyStore, rootCert);
					if (sMatchAlias == null)
						sMatchAlias = X509CertUtil.matchCertificate(
								keyStore, rootCert);
					//  notmach
					if (sMatchAlias == null) {
						String sMessage = m_res
								.getString("BeldaNex.Client.NoMatchRootCertCaReplyConfirm.message");
						MessageBox messageBox = new MessageBox(shell,SWT.OK | SWT.ICON_INFORMATION);
						
						messageBox.setMessage(sMessage);
						messageBox.setText(m_res
								.getString("BeldaNex.Client.ImportCaReply.Title"));
						messageBox.open();
						//  displap certificate
						DlgViewCertificate dViewCertificate = new DlgViewCertificate(
								shell,
								MessageFormat.format(
										m_res
												.getString("BeldaNex.Client.CertDetailsFile.Title"),
										new String[] { fCertFile.getName() }),
								true, new X509Certificate[] { rootCert });
						dViewCertificate.open();
						//  accept it or not
						sMessage = m_res
								.getString("BeldaNex.Client.AcceptCaReply.message");
						MessageBox messageBox_Accept = new MessageBox(shell,SWT.YES| SWT.NO | SWT.ICON_QUESTION);
						messageBox_Accept.setMessage(sMessage);
						messageBox_Accept.setText(m_res
								.getString("BeldaNex.Client.ImportCaReply.Title"));
						int iSelected = messageBox_Accept.open();
						if (iSelected == SWT.NO)
							return false;
						else
							newCertChain = certs;
					} else {
						newCertChain = certs;
					}
				} else {
					//4.2 establish the trust
					KeyStore[] compKeyStores = null;
					if (m_bUseCaCerts)
						compKeyStores = new KeyStore[] { m_caCertsKeyStore,
								keyStore };
					else
						compKeyStores = new KeyStore[] { keyStore };
					X509Certificate[] trustChain = X509CertUtil
							.establishTrust(compKeyStores, certs[0]);
					if (trustChain == null) {
						String sMessage = m_res
								.getString("BeldaNex.Client.NoTrustCaReply.message");
						MessageBox messageBox = new MessageBox(shell,SWT.OK | SWT.ICON_ERROR);
						messageBox.setMessage(sMessage);
						messageBox.setText(m_res
								.getString("BeldaNex.Client.ImportCaReply.Title"));
						messageBox.open();
						return false;
					}
					newCertChain = trustChain;
				}
				// 5.get password
				char[] cPassword = m_keyStoreWrap.getEntryPassword(sAlias);
				if (cPassword == null) {
					cPassword = PKCS12_DUMMY_PASSWORD;
					if (!keyStore.getType().equals(
							KeyStoreType.PKCS12.toString())) {
						DlgGetPassword dGetPassword = new DlgGetPassword(shell,
								m_res
										.getString("BeldaNex.Client.KeyEntryPassword.Title"),
								true);
						dGetPassword.open();
						cPassword = dGetPassword.getPassword();
						if (cPassword == null)
							return false;
					}
				}
				// 6.replace the entry with the new certificate chain
				Key privKey = keyStore.getKey(sAlias, cPassword);
				keyStore.deleteEntry(sAlias);
				keyStore.setKeyEntry(sAlias, privKey, cPassword,
						newCertChain);
				m_keyStoreWrap.setChanged(true);
				m_keyStoreWrap.setEntryPassword(sAlias, cPassword);
				this.fillTable();
				String sMessage = m_res
						.getString("BeldaNex.Client.ImportCaReplySuccessful.message");
				MessageBox messageBox = new MessageBox(shell,SWT.OK | SWT.ICON_INFORMATION);
				messageBox.setMessage(sMessage);
				messageBox.setText(m_res
						.getString("BeldaNex.Client.ImportCaReply.Title"));
				messageBox.open();
				return true;
			} catch (Exception ex) {
				DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
				dThrowable.open();
				return false;
			}
			}
			else{return false;}
	
	}
	/**
	 * 打开CA签名证书文件
	 * 
	 * @return
	 */
	File chooseImportCAFile() {
		File fSaveFile = null;
		// Filters cover the certificate and PKCS#7 extensions; returns null when cancelled.
		FileDialog dlg = new FileDialog(shell, SWT.OPEN);
		dlg.setText(m_res.getString("BeldaNex.Client.ImportCaReply.Title"));
		dlg.setFilterExtensions(new String[]{X509_EXT_1,X509_EXT_2,PKCS7_EXT});
		dlg.setFilterNames(new String[]{X509_EXT_1,X509_EXT_2,PKCS7_EXT});
		String fileName = dlg.open();
			
		if(fileName!=null){
		File fOpenFile=new File(fileName);
		return fOpenFile;
		}
		else
		return null;
	}

	/**
	 * 安全提供者
	 * 
	 */
	final void showSecurityProviders() {
		// Opens the provider list, which includes BouncyCastle once the constructor has registered
		// it.
		DlgProvider dProviderInfo = new DlgProvider(shell, true);
		dProviderInfo.open();
	}

	/**
	 * set default text in the status bar
	 */
	public void setDefaultStatusBarText() {
		// Without a store a fixed text is shown; otherwise the text gives the store type and entry
		// count.
		if (m_keyStoreWrap == null) {
			setStatusBarText(m_res.getString("BeldaNex.Client.noKeyStore.statusbar"));
		} else {
			KeyStore ksLoaded = m_keyStoreWrap.getKeyStore();
			int iSize;
			try {
				// If the entry count cannot be read, the bar is cleared and the error shown
				// instead of a stale count.
				iSize = ksLoaded.size();
			} catch (KeyStoreException ex) {
				
				setStatusBarText("");
				DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
				dThrowable.open();
				return;
			}
			String sType = ksLoaded.getType();
			if (sType.equals(KeyStoreType.PKCS12.toString())) {
				sType = "PKCS #12";
			}
			// The singular pattern takes only the type and is used for exactly one entry; every
			// other count, including zero, uses the plural pattern. Example: a JKS store with 3
			// entries fills {0} with JKS and {1} with 3. The count is passed as a String so
			// MessageFormat does not add locale grouping such as 1,234.
			if (iSize == 1) {
				setStatusBarText(MessageFormat.format(m_res
						.getString("BeldaNex.Client.entry.statusbar"),
						new String[] { sType }));
			} else {
				setStatusBarText(MessageFormat.format(m_res
						.getString("BeldaNex.Client.entries.statusbar"),
						new String[] { sType, "" + iSize }));
			}
		}
	}

	/**
	 * set the text of the status bar to a text
	 * 
	 * @param sStatus
	 */
	public void setStatusBarText(String sStatus) {
		this.status_bar.setText(sStatus);
	}

	/**
	 * 退出应用程序
	 * 
	 */
	final void exitApplication() {

		// A YES whose save fails, or a CANCEL, keeps the window open; NO discards the changes and
		// closes.
		if (needSave()) {
			int iWantSave = wantSave();
			if (iWantSave == SWT.YES) {
				// a failed or cancelled save keeps the window and the changes
				if (!saveKeyStore())
					return;
			} else if (iWantSave == SWT.NO) {
			} else if (iWantSave == SWT.CANCEL)
				return;
		}
		// Disposes this window, which ends the event loop in main.
		close();
	}

	/**
	 * 删除密钥项
	 * 
	 * @param sAlias
	 * @return
	 */
	final boolean deleteSelectedEntry(String sAlias) {
		// Deletes the entry in memory without asking for confirmation, drops its cached password
		// and flags the store. updateMenu then refreshes the table and the save item.
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();
		try {
			keyStore.deleteEntry(sAlias);
			m_keyStoreWrap.removeEntryPassword(sAlias);
			m_keyStoreWrap.setChanged(true);
		} catch (KeyStoreException ex) {
			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();
			return false;
		}

		updateMenu();
		return true;
	}
	/**
	 * 重命名选择的条目
	 * 
	 * @param sAlias
	 * @return
	 */
	final boolean renameSelectedEntry(String sAlias) {
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();
		try {
			// The alias dialog starts with the current alias; a null result means cancel.
			DlgGetAlias dGetAlias = new DlgGetAlias(this, m_res
					.getString("BeldaNex.Client.RenamedKeyPairEntryAlias.Title"),
					true, sAlias);

			dGetAlias.open();
			String sNewAlias = dGetAlias.getAlias();
			if (sNewAlias == null)
				return false;
			// The comparison ignores case, so a rename that only changes case, for example Server
			// to server, is refused with an error.
			if (sNewAlias.equalsIgnoreCase(sAlias)) {
				String sMessage = MessageFormat.format(m_res
						.getString("BeldaNex.Client.RenameAliasIdentical.message"),
						new String[] { sAlias });
				MessageBox messageBox = new MessageBox(shell,SWT.YES | SWT.NO | SWT.ICON_ERROR);
				messageBox.setMessage(sMessage);

				messageBox
						.setText(m_res.getString("BeldaNex.Client.RenameEntry.Title"));
				messageBox.open();
				return false;
			}
			// An existing target alias is overwritten only on YES; the copy below replaces it.
			if (keyStore.containsAlias(sNewAlias)) {
				String sMessage = MessageFormat.format(m_res
						.getString("BeldaNex.Client.OverWriteEntry.message"),
						new String[] { sNewAlias });
				MessageBox messageBox_Accept = new MessageBox(shell,SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				messageBox_Accept.setMessage(sMessage);
				

			
				messageBox_Accept.setText(m_res
						.getString("BeldaNex.Client.RenameEntry.Title"));
				int iSelected = messageBox_Accept.open();
				if (iSelected == SWT.NO)
					return false;
			}
			// Key entries need their password to be copied: it comes from the cache, then the
			// PKCS#12 fixed password, then a prompt. The key and chain move under the new alias
			// with the same password, which is cached for it.
			if (keyStore.isKeyEntry(sAlias)) {
				char[] cPassword = m_keyStoreWrap
						.getEntryPassword(sAlias);
				if (cPassword == null) {

					cPassword = PKCS12_DUMMY_PASSWORD;
					if (!keyStore.getType().equals(
							KeyStoreType.PKCS12.toString())) {
						DlgGetPassword dGetPassword = new DlgGetPassword(
								shell,
								m_res
										.getString("BeldaNex.Client.KeyEntryPassword.Title"),
								true);
						dGetPassword.open();
						cPassword = dGetPassword.getPassword();
						if (cPassword == null)
							return false;
					}
				}

				Key key = keyStore.getKey(sAlias, cPassword);

				Certificate[] certs = keyStore
						.getCertificateChain(sAlias);

				keyStore.setKeyEntry(sNewAlias, key, cPassword, certs);
				m_keyStoreWrap.setEntryPassword(sNewAlias, cPassword);
			} else {

				// Certificate entries are copied without a password.
				Certificate cert = keyStore.getCertificate(sAlias);
				keyStore.setCertificateEntry(sNewAlias, cert);
			}
			// The old alias is removed only after the copy succeeded, so a failed copy leaves the
			// original entry in place.
			keyStore.deleteEntry(sAlias);
			m_keyStoreWrap.removeEntryPassword(sAlias);
			m_keyStoreWrap.setChanged(true);
		} catch (Exception ex) {
			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();
			return false;
		}
		updateMenu();
		return true;

	}
	/**
	 * 重新设置密钥项密码
	 * 
	 * @param sAlias
	 * @return
	 */
	final boolean SetPasswordOnSelectedKeyEntry(String sAlias) {
		// A cached entry password is passed to the change dialog; when none is cached, the old
		// password is taken from what the user typed.
		char[] cOldPassword = m_keyStoreWrap.getEntryPassword(sAlias);
		
		String sTitle = m_res.getString("BeldaNex.Client.SetKeyPairPassword.Title");
		System.out.println(sTitle);
		DlgChangePassword dChangePassword = new DlgChangePassword(this,
				sTitle, cOldPassword);
		dChangePassword.open();
		if (cOldPassword == null)
			cOldPassword = dChangePassword.getOldPassword();
		char[] cNewPassword = dChangePassword.getNewPassword();
		// A null value on either side means the dialog was cancelled.
		if ((cOldPassword == null) || (cNewPassword == null))
			return false;

		KeyStore keyStore = m_keyStoreWrap.getKeyStore();
		try {
			// Chain and key are read with the old password before the entry is deleted and stored
			// again under the same alias with the new password, which the wrapper then caches.
			Certificate[] cert = keyStore.getCertificateChain(sAlias);
			Key key = keyStore.getKey(sAlias, cOldPassword);

			keyStore.deleteEntry(sAlias);
			keyStore.setKeyEntry(sAlias, key, cNewPassword, cert);
			m_keyStoreWrap.setEntryPassword(sAlias, cNewPassword);
			m_keyStoreWrap.setChanged(true);
			String sMessage = MessageFormat.format(m_res
					.getString("BeldaNex.Client.SetKeyPairPasswordSuccess.message"),
					new String[] { sAlias });
			MessageBox messageBox = new MessageBox(shell,SWT.OK | SWT.ICON_INFORMATION);
			messageBox.setMessage(sMessage);

			messageBox
					.setText(m_res.getString("BeldaNex.Client.SetKeyPairPassword.Title"));
			messageBox.open();
		} catch (GeneralSecurityException ex) {
			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();
			return false;
		}

		// Refreshes the table and enables the save item now that the store is flagged changed.
		updateMenu();
		return true;

	}
	/**
	 * 关于
	 * 
	 */
	final void showAuthor() {
		// Parented to the separate dialog shell, with no extra style bits.
		DlgAboutAuthor dAuthor = new DlgAboutAuthor(shell, SWT.NONE);
		dAuthor.open();
	}

	/**
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
