/*
 * Shows a key store file as an Eclipse editor and lets the user change its entries through a
 * toolbar, a context menu on the entry table, and file drag and drop. init registers the Bouncy
 * Castle provider, picks a shell for dialogs and opens the store from the editor input, using a
 * cached password when one exists; createPartControl then builds the widgets and fills the table
 * from that store. Every edit works on the KeyStore held by m_keyStoreWrap and sets its changed
 * flag, or remembers an entry password there by alias. updateMenu and the drop handler turn that
 * into the editor's dirty state and reload the table, and doSave writes the store back to its
 * file.
 */
package beldaNex.editors;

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
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.melnenor.client.LastDir;
import org.melnenor.client.certificate.DlgExport;
import org.melnenor.client.certificate.DlgViewCertificate;
import org.melnenor.client.crypto.DlgProvider;
import org.melnenor.client.crypto.KeyStorePasswdCache;
import org.melnenor.client.error.DlgThrowable;
import org.melnenor.client.keypair.DlgGenerateCertificate;
import org.melnenor.client.keypair.DlgGenerateKeyPair;
import org.melnenor.client.keypair.DlgGeneratingKeyPair;
import org.melnenor.client.keypair.DlgGetAlias;
import org.melnenor.client.keypair.DlgImportKeyPair;
import org.melnenor.client.keystore.DlgKeyStoreReport;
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
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * 编辑器部分 负责显示keystore内的公钥列表 加载Bounycastle provider
 *
 */
public class BeldaNexShellEditor extends EditorPart {


	/**
	 * Entry table created in createPartControl; every handler reads column 0 of a row as the entry
	 * alias and column 1 as its entry type text, so the column order set by COLUMN_NAMES and
	 * KeyStoreTableModel must stay aligned.
	 */
	Table kstable;
	/**
	 * Password cache keyed by key store file name: openKeyStore asks it before prompting, and
	 * stores the password only after a load succeeds.
	 */
	KeyStorePasswdCache  keymanager = new KeyStorePasswdCache();

	/**
	 * Loaded once when the class loads; every dialog title and message key used below is looked up
	 * here, and ResourceBundle.getString throws MissingResourceException for an absent key.
	 */
	private static ResourceBundle m_res = ResourceBundle
			.getBundle("resources");

	/**
	 * Null until openKeyStore succeeds; then holds the KeyStore, its file, the store password, the
	 * per-alias entry passwords and the changed flag. Only fillTable, updateMenu, saveKeyStore,
	 * saveKeyStoreAs, importKeyPair() and setDefaultStatusBarText check it for null, so the other
	 * actions need an opened store.
	 */
	private KeyStoreWrapper m_keyStoreWrap;

	/** The column names for displaying the KeyStore entry information */
	private static final String[] COLUMN_NAMES = {
			"证书别名\t\t", "密钥项类型\t", "最后修改时间\t\t\t" };
	/** Extension for the CSR file */
	private static final String CSR_EXT = "*.csr";

	/** Extension for the X.509 files */
	private static final String X509_EXT_1 = "*.cer";
	/**
	 * Together with X509_EXT_1 and PKCS7_EXT this forms the filter list of the CA reply file
	 * dialog.
	 */
	private static final String X509_EXT_2 = "*.crt";

	/** Extension for the PKCS #7 files */
	private static final String PKCS7_EXT = "*.p7b";

	/**
	 * Static, so all instances of this editor share one dialog parent; each init call replaces it.
	 */
	private static Shell shell;
	
	/** version of the required JRE */
	private static final String REQ_JRE_VERSION = "1.5.0";

	private static final int RECENT_FILES_LENGTH = 4;
	private static final int RECENT_FILES_INDEX = 4;

	/** default LookAndFeel */
	private static final String DEFAULT_LOOK_FEEL = "javax.swing.plaf.metal.MetalLookAndFeel";

	/** Dummy password for PKCS #12 key stores */
	private static final char[] PKCS12_DUMMY_PASSWORD = { 'p', 'a', 's', 's',
			'w', 'o', 'r', 'd' };

	/** Flag indicating whether to use the system CA certificates key store */
	private boolean m_bUseCaCerts;

	/** The System CA certificates key store file */
	private File m_fCaCertsFile;

	/** The System CA certificates key store */
	private KeyStore m_caCertsKeyStore;
	

	/**
	 * Kept as a field because both the popup's menuShown handler (by entry type) and updateMenu
	 * (by store type) enable or disable it; whichever runs last decides its state.
	 */
	MenuItem menuItem_setKeyPass = null;

	/**
	 * Builds a FormLayout container holding a toolbar above the entry table, the popup menu and
	 * its handlers, and a file drop target, then fills the table. The columns must exist before
	 * fillTable runs, since it sets row text by column index.
	 */
	public void createPartControl(Composite parent){

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());
		
		ToolBar toolBar = new ToolBar(container, SWT.FLAT | SWT.BORDER);
		toolBar.setLayout(new GridLayout());
		FormData formData = new FormData();
		// Bottom at 0 percent plus 30 pixels gives the toolbar a fixed 30 pixel height; the right
		// edge at 150 percent of the container width lets the bar reach past the container's right
		// side.
		formData.bottom = new FormAttachment(0, 30);
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(150, 0);
		formData.left = new FormAttachment(0, 0);
		toolBar.setLayoutData(formData);
		

		ToolItem importCerts = new ToolItem(toolBar, SWT.FLAT);
		importCerts.setWidth(50);
		// Each toolbar action is followed by updateMenu, which reloads the table and raises the
		// dirty flag from the wrapper's changed flag; it runs even when the action was cancelled
		// or failed.
		importCerts.addSelectionListener(new SelectionAdapter() {
		      public void widgetSelected(SelectionEvent e) {
		    	  importTrustedCert(); 
		    	  updateMenu();  
					
		      }
		    });
		importCerts.setText("Import Trust Certificate");
		
		ToolItem importKeypair = new ToolItem(toolBar, SWT.FLAT);
		importKeypair.setWidth(50);
		importKeypair.addSelectionListener(new SelectionAdapter() {
		      public void widgetSelected(SelectionEvent e) {
		    	  importKeyPair();
		    	  updateMenu();  
					
		      }
		    });
		importKeypair.setText("Import KeyPair");

		ToolItem newKeypair = new ToolItem(toolBar, SWT.FLAT);
		newKeypair.setWidth(50);
		newKeypair.addSelectionListener(new SelectionAdapter() {
		      public void widgetSelected(SelectionEvent e) {
		    	  generateKeyPair();
		    	  updateMenu();  
					
		      }
		    });
		newKeypair.setText("Generate KeyPair");

		FormData formData_1 = new FormData();
		formData_1.bottom = new FormAttachment(100, 0);
		// The table starts 5 pixels below the toolbar's bottom edge and stretches to the
		// container's other three edges.
		formData_1.top = new FormAttachment(toolBar, 5, SWT.BOTTOM);
		formData_1.right = new FormAttachment(100, 0);
		formData_1.left = new FormAttachment(0, 0);
		kstable = new Table(container, SWT.BORDER);
		kstable.setLayoutData(formData_1);

		// One popup menu serves all rows; the key pair items in it are enabled or disabled each
		// time it opens, from the selected row's type.
		Menu ks_popupmenu = new Menu(kstable);
		kstable.setMenu(ks_popupmenu);
		
		final MenuItem menuItem_CertDetail = new MenuItem(ks_popupmenu,SWT.NONE);
		menuItem_CertDetail.setText("查看证书");
		final MenuItem menuItem_Export = new MenuItem(ks_popupmenu,SWT.NONE);
		menuItem_Export.setText("导出");
		final MenuItem menuItem_GenCSR = new MenuItem(ks_popupmenu,SWT.NONE);
		menuItem_GenCSR.setText("产生CSR请求");
		final MenuItem menuItem_ImportCAReply = new MenuItem(ks_popupmenu,SWT.NONE);
		menuItem_ImportCAReply.setText("导入CA对CSR的签名");
		new MenuItem(ks_popupmenu,SWT.SEPARATOR);
		menuItem_setKeyPass = new MenuItem(ks_popupmenu,SWT.NONE);
		menuItem_setKeyPass.setText("设置私钥保护密码");
		MenuItem menuItem_Delete = new MenuItem(ks_popupmenu,SWT.NONE);
		menuItem_Delete.setText("删除");
		MenuItem menuItem_Rename = new MenuItem(ks_popupmenu,SWT.NONE);
		menuItem_Rename.setText("重命名");
		
		
		
	
		// Hit test for a double click: from the top visible row, each cell's bounds are checked
		// against the click point, and the row whose cell contains it is opened via
		// showSelectedEntry. Example: top index 3 and a click inside row 5 column 2; rows 3 and 4
		// contain nothing, row 5 matches, and its alias and type are read from columns 0 and 1
		// whatever column was hit.
		kstable.addListener (SWT.MouseDoubleClick, new Listener () {
			public void handleEvent (Event event) {
				String entrytype=null;
				String sAlias=null;
				Rectangle clientArea = kstable.getClientArea ();
				Point pt = new Point (event.x, event.y);
				int index = kstable.getTopIndex ();
				while (index < kstable.getItemCount ()) {
					boolean visible = false;
					TableItem item = kstable.getItem (index);
					for (int i=0; i<COLUMN_NAMES.length; i++) {
						Rectangle rect = item.getBounds (i);
						if (rect.contains (pt)) {
							System.out.println("Alias "+ index + "-" + i +":"+item.getText (i));
							entrytype = item.getText(1);
							System.out.println("entrytype="+entrytype);
							sAlias= item.getText(0);
							showSelectedEntry(entrytype, sAlias);					
						}
						// A row counts as visible when any of its cells overlaps the table's
						// client area.
						if (!visible && rect.intersects (clientArea)) {
							visible = true;
						}
					}
					// The first row lying fully outside the client area ends the scan, since rows
					// below it cannot be under the pointer.
					if (!visible) return;
					index++;
				}
			}
		});
		
		
		// Runs each time the popup opens. With no selection it returns and the items keep their
		// previous states.
		ks_popupmenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				TableItem[] items = kstable.getSelection();
				if(items==null || items.length==0)
					return;
				TableItem selecteditem = items[0];
				String entrytype  = selecteditem.getText(1);
				// Column 1 text is compared against both an English and a Chinese key pair label;
				// any other text, such as a trusted certificate row, disables the CSR, CA reply
				// and password items.
				if(!entrytype.equals("Key Pair") && !entrytype.equals("密钥对")  ) {
					menuItem_GenCSR.setEnabled(false);
					menuItem_ImportCAReply.setEnabled(false);
					menuItem_setKeyPass.setEnabled(false);
				}
				else 
				{
					menuItem_GenCSR.setEnabled(true);
					menuItem_ImportCAReply.setEnabled(true);
					menuItem_setKeyPass.setEnabled(true);				
				}
				
			}
		});
		

		// The table lacks the SWT.MULTI style, so getSelection holds at most one item; each menu
		// handler acts on that row and ends when nothing is selected.
		menuItem_CertDetail.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = kstable.getSelection();
				if(items==null || items.length==0)
					return;
				TableItem selecteditem = items[0];
				String entrytype  = selecteditem.getText(1);
				String sAlias = selecteditem.getText(0);
				showSelectedEntry(entrytype, sAlias);

			}
		});		
		
		menuItem_Export.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = kstable.getSelection();
				if(items==null || items.length==0)
					return;
				TableItem selecteditem = items[0];
				String entrytype  = selecteditem.getText(1);
				String sAlias = selecteditem.getText(0);
				exportSelectedEntry(entrytype, sAlias);
			}
		});	
		
		
		menuItem_GenCSR.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = kstable.getSelection();
				if(items==null || items.length==0)
					return;
				TableItem selecteditem = items[0];
				String entrytype  = selecteditem.getText(1);
				String sAlias = selecteditem.getText(0);
				generateCsrSelectedEntry(entrytype, sAlias);
			}
		});	
		
		
		menuItem_ImportCAReply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = kstable.getSelection();
				if(items==null || items.length==0)
					return;
				TableItem selecteditem = items[0];
				String entrytype  = selecteditem.getText(1);
				String sAlias = selecteditem.getText(0);
				importCAReplySelectedEntry(entrytype, sAlias);
				// importCAReplySelectedEntry sets the wrapper's changed flag on success, and
				// updateMenu turns that into the editor's dirty state.
				updateMenu();
			}
		});	
		
		// Deletion runs without a confirmation prompt; deleteSelectedEntry calls updateMenu
		// itself.
		menuItem_Delete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = kstable.getSelection();
				if(items==null || items.length==0)
					return;
				TableItem selecteditem = items[0];
				String entrytype  = selecteditem.getText(1);
				String sAlias = selecteditem.getText(0);
				deleteSelectedEntry(sAlias);
			}
		});	
		
		menuItem_Rename.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = kstable.getSelection();
				if(items==null || items.length==0)
					return;
				TableItem selecteditem = items[0];
				String entrytype  = selecteditem.getText(1);
				String sAlias = selecteditem.getText(0);
				renameSelectedEntry(sAlias);
			}
		});	
		
		// The type is checked again here, so the password dialog opens only for key pair rows
		// whatever state updateMenu left this item in.
		menuItem_setKeyPass.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = kstable.getSelection();
				if(items==null || items.length==0)
					return;
				TableItem selecteditem = items[0];
				String entrytype  = selecteditem.getText(1);
				String sAlias = selecteditem.getText(0);
				System.out.println("Alias="+sAlias);
				if(entrytype.equals("Key Pair") || entrytype.equals("密钥对") )
				    SetPasswordOnSelectedKeyEntry(sAlias);
			}
		});			
		
		kstable.setLayout(new RowLayout());
		kstable.setLinesVisible(true);
		kstable.setHeaderVisible(true);
		// Hidden until fillTable loads rows, so it stays hidden when no store could be opened.
		kstable.setVisible(false);
		

		TableColumn[] columns = createColumns(kstable);

	
		// Attached to the container rather than the table, so files dropped over the toolbar are
		// accepted too; only FileTransfer is registered, so e.data arrives as an array of file
		// paths.
		DropTarget kstableDropTarget = new DropTarget(container, DND.DROP_COPY | DND.DROP_DEFAULT);
		  String[] dragDataFiles = null;
		  final FileTransfer fileTransfer = FileTransfer.getInstance();
		  Transfer[] types = new Transfer[] {
					fileTransfer};
		  kstableDropTarget.setTransfer(types);
		  kstableDropTarget.addDropListener(new DropTargetAdapter() {
		    // SWT turns the undecided default operation into none, so a drag is taken as a copy.
		    public void dragEnter(DropTargetEvent e) {
		      e.detail = DND.DROP_COPY;
		    }
		    public void dragOperationChanged(DropTargetEvent e) {
		      e.detail = DND.DROP_COPY;
		    }
		    public void drop(DropTargetEvent e) {
		     if (fileTransfer.isSupportedType(e.currentDataType)) {
		        String[] files = (String[]) e.data;
		        String filesall = "";
		        for (int i = 0; i < files.length; i++) {
		          
		          String importfileName = files[i];
		          // The kind of import is chosen from the lowercased name: .cer or .der goes to
		          // the trusted certificate import, .pfx or .p12 to the PKCS #12 key pair import,
		          // and any other file is skipped silently. Example: "Server.P12" becomes
		          // "server.p12" and goes to importKeyPair.
		          String extension = importfileName.toLowerCase();
		          if (extension.endsWith(".cer")||extension.endsWith(".der")) {
		            if (importTrustedCert(importfileName) ) {
		              // Each dropped file is imported on its own with its own dialogs; after a
		              // success the table is reloaded and the editor marked dirty directly, not
		              // via updateMenu.
		              fillTable();
		              setDirty(true);
		            }
		          }
		          else if ( extension.endsWith(".pfx")||extension.endsWith(".p12") ) {
			            if (importKeyPair(importfileName) ) {
			              fillTable();
			              setDirty(true);
			            }
			      }  
		            
		        }       	 
	          }
		    }
		  });
		

		
	
		// No rows exist yet, so pack sizes each column to its header text; fillTable does not
		// repack, so later row contents do not widen the columns.
		final int n = columns.length;

		for (int k = 0; k < n; k++) {
			columns[k].setWidth(80);
			columns[k].pack();
		}
		
		// Shows rows only when init managed to open the store.
		fillTable();
		
		
	}

	public void setFocus() {


	}



	/**
	 * Writes the store through saveKeyStore; the dirty flag is cleared only when that reports
	 * success.
	 */
	public void doSave(IProgressMonitor monitor) {

		if (saveKeyStore())
			setDirty(false);
		else if (monitor != null)
			// tells the workbench that nothing was saved, so closing the editor stops
			monitor.setCanceled(true);


	}



	public void doSaveAs() {
	
	}

	/**
	 * Order matters: site and input are set first, the Bouncy Castle provider is registered so the
	 * BKS and UBER types tried in openKeyStore are available, a shell is found for the dialogs,
	 * and only then is the store opened. Security.addProvider returns -1 without adding anything
	 * when the provider is already installed, so opening several editors does not stack providers.
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setSite(site);
		setInput(input);
		Security.addProvider( new BouncyCastleProvider() ); //注册BC

		// getActiveShell returns null when no window is active; a new shell on the default display
		// is used then.
		shell = Display.getCurrent().getActiveShell();
		if (shell == null) {
		shell = new Shell(Display.getDefault());
		}
		System.out.println(site.getId());
		System.out.println(input.getName());
		// The cast requires a FileEditorInput; any other input type throws ClassCastException.
		FileEditorInput fileinput= (FileEditorInput)input;
		System.out.println("打开Keystore路径"+fileinput.getPath().toString());
		setStatusBarText(fileinput.getName());
		setPartName(fileinput.getName());
		// The result is not checked; when opening fails, m_keyStoreWrap stays null and
		// createPartControl shows no table.
		openKeyStore(fileinput.getPath().toFile(),fileinput.getPath().toString(),fileinput.getName());		
	}
	
	
	
	/**
	 * Backing flag for isDirty; setDirty fires PROP_DIRTY so the workbench refreshes the editor's
	 * dirty marker and save actions.
	 */
	boolean dirty = false;

	public boolean isDirty() {
		return dirty;
	}

	protected void setDirty(boolean value) {
		dirty = value;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}


	/**
	 * With Save As off the workbench only calls doSave; saveKeyStoreAs is reached only from
	 * saveKeyStore when the wrapper has no file.
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	/**
	 * Gets a password from the cache by file name, else from a dialog titled with the full path,
	 * then tries the store types in a fixed order until one loads. Example: a PKCS #12 file with
	 * the right password fails as JKS and JCEKS, loads as PKCS12, and the loop breaks. Only after
	 * a load succeeds is the wrapper built and the password cached, so a wrong password is never
	 * stored. Stores with the same file name in different folders share one cache entry.
	 */
	boolean openKeyStore(File fKeyStore,String filePathName, String KeystoreFileName) {
		LastDir m_lastDir = new LastDir();
		char[] cPassword = null;
		//keystore的文件名作为key值来获取口令
		String keystore_pwd_from_dat = keymanager.getKeyFromKeyDat(KeystoreFileName);
		if(keystore_pwd_from_dat!=null)
			cPassword= keystore_pwd_from_dat.toCharArray();
		else{
			String title = filePathName;
			DlgGetPassword dGetPassword = new DlgGetPassword(shell, title, true);
			dGetPassword.open();
			cPassword=dGetPassword.getPassword();			
		}
		// A null password means the dialog was cancelled.
		if (cPassword == null)
			return false;

		try {
			KeyStore openedKeyStore = null;
			KeyStoreType[] keyStoreTypes = new KeyStoreType[] {
					KeyStoreType.JKS, KeyStoreType.JCEKS,
					KeyStoreType.PKCS12, KeyStoreType.BKS,
					KeyStoreType.UBER };
			CryptoException[] cexs = new CryptoException[keyStoreTypes.length];
			for (int iCnt = 0; iCnt < keyStoreTypes.length; iCnt++) {
				try {
					openedKeyStore = KeyStoreUtil.loadKeyStore(fKeyStore,
							cPassword, keyStoreTypes[iCnt]);
					break;
				} catch (CryptoException cex) {
					// Each type's failure is kept in cexs at the type's index, but this method
					// never shows them.
					cexs[iCnt] = cex;
				}
			}
			
			// All five types failed; the method returns without a message to the user.
			if (openedKeyStore == null) {
				return false;
			}

			m_keyStoreWrap = new KeyStoreWrapper(openedKeyStore, fKeyStore,
					cPassword);
			keymanager.addKeyToKeyDat(KeystoreFileName,new String(cPassword));
			m_lastDir.updateLastDir(fKeyStore);
			return true;
		} catch (FileNotFoundException ex) {
			MessageBox messageBox = new MessageBox(shell,SWT.ICON_WARNING | SWT.OK);
			messageBox.setMessage(MessageFormat.format(m_res
					.getString("BeldaNex.Client.NoReadFile.message"), fKeyStore));
			messageBox.setText(m_res
					.getString("BeldaNex.Client.OpenKeyStore.Title"));
			messageBox.open();

			return false;
		}
		catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Rebuilds the table from the store: a KeyStoreTableModel is loaded from the KeyStore and each
	 * model row becomes one TableItem whose cells take the toString of the model values. Without
	 * an opened store nothing changes; on KeyStoreException the rows are already removed and the
	 * table stays empty.
	 */
	void fillTable(){
		KeyStoreTableModel ksmodel = new KeyStoreTableModel();
		if (m_keyStoreWrap==null){
		   return;
	    } 
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();
	
		// Rows are rebuilt rather than updated, so entries deleted or renamed in the store
		// disappear from the table.
		kstable.removeAll();
		try{  
		    ksmodel.load(m_keyStoreWrap.getKeyStore());
			for (int i = 0; i < ksmodel.getRowCount(); i++) {
					final TableItem ksTableItem = new TableItem(kstable, SWT.NONE);
					for (int j = 0; j < ksmodel.getColumnCount(); j++) {
						ksTableItem.setText(j, ksmodel.getValueAt(i, j).toString());
					}
			}
	        kstable.setVisible(true);
		}catch(KeyStoreException e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Creates one right-aligned column per COLUMN_NAMES entry, in that order; column indexes 0, 1
	 * and 2 are what the handlers and fillTable rely on.
	 */
	private TableColumn[] createColumns(final Table table) {
		final TableColumn[] columns = new TableColumn[COLUMN_NAMES.length];
		final int n = columns.length;

		for (int i = 0; i < n; i++) {
			columns[i] = new TableColumn(table, SWT.RIGHT);
			columns[i].setText(COLUMN_NAMES[i]);
		}

		return columns;
	}
	
	/**
	 * Rows whose type text equals KeyStoreTableModel.KEY_ENTRY return false without a dialog. Key
	 * entries show their whole certificate chain, other entries a one-element array holding their
	 * single certificate, in a dialog titled with the alias; any failure is shown in an error
	 * dialog and returns false.
	 */
	final boolean showSelectedEntry(String entrytype, String sAlias) {
	
		if(entrytype.equals(KeyStoreTableModel.KEY_ENTRY))
			return false;
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();
		try {
			X509Certificate[] certs = null;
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
			return false;
		}
	}
	
	/**
	 * Refuses KEY_ENTRY rows; DlgExport receives the wrapper and alias and does the export, and
	 * the success message appears only when the dialog reports success.
	 */
	final boolean exportSelectedEntry(String entrytype, String sAlias) {
	
		if(entrytype.equals(KeyStoreTableModel.KEY_ENTRY))
			return false;
		
		try {
			DlgExport dExport = new DlgExport(shell, true, m_keyStoreWrap,
					sAlias);
			dExport.open();
			if (!dExport.isSuccessful())
				return false;

			MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION|SWT.OK);
			messageBox
					.setMessage(m_res
							.getString("BeldaNex.Client.ExportSuccessful.message"));
			messageBox.setText(m_res
					.getString("BeldaNex.Client.Export.Title"));
			messageBox.open();


			return true;
		} catch (Exception ex) {
			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();


			return false;
		} 

	}
	
	
	/**
	 * Runs only for rows that are neither KEY_ENTRY nor TRUST_CERT_ENTRY. The entry password comes
	 * from the wrapper, else the class's fixed password for PKCS #12 stores, else a prompt. getKey
	 * runs before the password is remembered, so a wrong password throws from getKey and is not
	 * stored. The CSR is built from the entry's first ordered certificate and private key and
	 * written to a chosen file.
	 */
	final boolean generateCsrSelectedEntry(String entrytype, String sAlias) {
		if (entrytype.equals(KeyStoreTableModel.KEY_ENTRY)||entrytype.equals(KeyStoreTableModel.TRUST_CERT_ENTRY))
	    		return false;
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();
		File fCsrFile = null;
		try {
			char[] cPassword = m_keyStoreWrap.getEntryPassword(sAlias);
			if (cPassword == null) {
				// try default password
				cPassword = BeldaNexShellEditor.PKCS12_DUMMY_PASSWORD;
				// Store type is compared with the PKCS12 enum's string form; only non-PKCS #12
				// stores prompt for an entry password.
				if (!(keyStore.getType().equals(KeyStoreType.PKCS12.toString()))) {
					DlgGetPassword dGetPassword = new DlgGetPassword(shell,m_res
									.getString("BeldaNex.Client.KeyEntryPassword.Title"),true);
					dGetPassword.open();
					cPassword = dGetPassword.getPassword();
					if (cPassword == null)
						return false;
				}
			}
			PrivateKey privKey = (PrivateKey) keyStore.getKey(sAlias,
					cPassword);
			// Remembered once the key is read, even if the user then cancels the file choice.
			m_keyStoreWrap.setEntryPassword(sAlias, cPassword);
			fCsrFile = chooseCsrFile();
			if (fCsrFile == null)
		        return false;
			// An existing file is overwritten only after a YES answer.
			if (fCsrFile.isFile()) {
				String sMessage = MessageFormat
						.format(
								m_res
										.getString("BeldaNex.Client.OverWriteFile.message"),
								fCsrFile);
				MessageBox messageBox = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES|SWT.NO);

		           messageBox.setMessage(sMessage);
		            messageBox.setText(m_res
							.getString("BeldaNex.Client.GenerateCsr.Title"));
		            int iSelected=messageBox.open();

				if (iSelected==SWT.NO)
					return false;
			}
			
			// Index 0 of the ordered chain is taken as the entry's own certificate, the same
			// position importCAReplySelectedEntry compares public keys at.
			X509Certificate cert = X509CertUtil
					.orderX509CertChain(X509CertUtil
							.convertCertificates(keyStore
									.getCertificateChain(sAlias)))[0];
			String sCsr = X509CertUtil.generatePKCS10CSR(cert, privKey);
			// generatePKCS10CSR returns the request as text, which FileWriter writes as-is,
			// replacing any earlier file content.
			FileWriter fw  = new FileWriter (fCsrFile); 	
		    fw.write(sCsr); 	
		    fw.close(); 	
		 
		    final String sMessage = m_res
					.getString("BeldaNex.Client.CsrGenerationSuccessful.message");
			MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION|SWT.OK);
			messageBox.setMessage(sMessage);
			messageBox.setText(m_res
					.getString("BeldaNex.Client.GenerateCsr.Title"));
			messageBox.open();


			return true;
		} catch (FileNotFoundException ex) {
			String sMessage = MessageFormat
			.format(m_res
					.getString("BeldaNex.Client.NoWriteFile.message"),
					fCsrFile);

			MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION | SWT.OK);
			messageBox.setMessage(sMessage);

			messageBox.setText(m_res
					.getString("BeldaNex.Client.GenerateCsr.Title"));

			messageBox.open();

			return false;
		

		} catch (Exception ex) {

			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);

			dThrowable.open();

			return false;
		}
	}
	
	
	/**
	 * Opens the report dialog over the whole loaded store; any failure is shown in an error dialog
	 * and returns false.
	 */
	private boolean keyStoreReport() {

		try {

			DlgKeyStoreReport dKeyStoreReport = new DlgKeyStoreReport(shell,
					false, m_keyStoreWrap.getKeyStore());

			dKeyStoreReport.open();


			return true;
		} catch (Exception ex) {

			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);

			dThrowable.open();


			return false;
		}
	}
	

	
	
	/**
	 * Save dialog filtered to *.csr; returns null when cancelled, and the path is used as typed,
	 * with no extension added.
	 */
	private File chooseCsrFile() {
		File fSaveFile = null;
		String fileName;

		FileDialog dlg = new FileDialog(shell,SWT.SAVE);

	    dlg.setText(m_res
				.getString("DExport.ExportCertificate.Title"));

		dlg.setFilterExtensions(new String[] { CSR_EXT });

		dlg.setFilterNames(new String[] { CSR_EXT});

		fileName = dlg.open();
		File fExportFile =null;
	    if (fileName != null) {
	    	fExportFile = new File(fileName);
	    	return fExportFile;
	    }
	    else
	    	return null;



	}
	
	/**
	 * Loads a CA reply file for a key pair entry, orders both the reply and the entry's existing
	 * chain, and requires that their first certificates share a public key. A reply with several
	 * certificates is accepted as the new chain once its last (root) certificate matches a stored
	 * one or the user accepts it; a single certificate must be linked by establishTrust to a chain
	 * built from the stores. The key is then stored again under the same alias and password with
	 * the new chain. Example: a reply [leaf, intermediate, root] gives rootCert = certs[2].
	 */
	final boolean importCAReplySelectedEntry(String entrytype, String sAlias) {
		
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();

		File fCertFile = chooseImportCAFile();
		if (fCertFile == null)
			return false;

		X509Certificate[] certs = openCert(fCertFile);

		// openCert returns null on a read error and an empty array when the file holds no
		// certificates; both end the import.
		if (certs == null || certs.length == 0)
			return false;


		try {
			certs = X509CertUtil.orderX509CertChain(certs);
			X509Certificate[] oldCerts = X509CertUtil
					.orderX509CertChain(X509CertUtil
							.convertCertificates(keyStore
									.getCertificateChain(sAlias)));

			// The reply must certify this entry's own key; otherwise an error is shown and nothing
			// changes.
			if (!oldCerts[0].getPublicKey().equals(certs[0].getPublicKey())) {
				String sMessage = m_res
						.getString("BeldaNex.Client.NoMatchPubKeyCaReply.message");
				MessageBox messageBox = new MessageBox(shell,SWT.ICON_ERROR |SWT.OK);
				messageBox.setMessage(sMessage);
				messageBox.setText(m_res
						.getString("BeldaNex.Client.ImportCaReply.Title"));

				messageBox.open();
				return false;
			}

			// The CA certificates store is opened at most once and kept for later imports; a
			// cancelled or failed open ends the import.
			if(m_bUseCaCerts && m_caCertsKeyStore == null)
			   {
			      m_caCertsKeyStore = openCaCertsKeyStore();

					if (m_caCertsKeyStore == null)
						return false;
			   }

			X509Certificate[] newCertChain = null;
			
			if (certs.length > 1) {
				X509Certificate rootCert = certs[certs.length - 1];
				String sMatchAlias = null;
				if(m_bUseCaCerts)
				    sMatchAlias = X509CertUtil
						.matchCertificate(m_caCertsKeyStore, rootCert);
				// Lookup goes to the CA certificates store first when it is in use, then to this
				// store.
				if (sMatchAlias == null)
					sMatchAlias = X509CertUtil.matchCertificate(keyStore,
							rootCert);
				if (sMatchAlias == null) {
					String sMessage = m_res
							.getString("BeldaNex.Client.NoMatchRootCertCaReplyConfirm.message");

					MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION|SWT.OK);

	           messageBox.setMessage(sMessage);
	            messageBox.setText(m_res
							.getString("BeldaNex.Client.ImportCaReply.Title"));

	            messageBox.open();


					DlgViewCertificate dViewCertificate = new DlgViewCertificate(
							shell,
							MessageFormat
									.format(
											m_res
													.getString("BeldaNex.Client.CertDetailsFile.Title"),
											new String[] { fCertFile
													.getName() }), true,
							new X509Certificate[] { rootCert });
					dViewCertificate.open();

					sMessage = m_res
							.getString("BeldaNex.Client.AcceptCaReply.message");

					MessageBox messageBox_Accept = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES|SWT.NO);

	           messageBox_Accept.setMessage(sMessage);
	            messageBox_Accept.setText(m_res
							.getString("BeldaNex.Client.ImportCaReply.Title"));

	            int iSelected=messageBox_Accept.open();

					if (iSelected==SWT.NO)
						return false;
				}
				// The accepted reply becomes the new chain exactly as ordered, without further
				// checks.
				newCertChain = certs;
			} else {
				KeyStore[] compKeyStores = null;
				if(m_bUseCaCerts)
				  compKeyStores = new KeyStore[] { m_caCertsKeyStore,
						keyStore };
				else
				  compKeyStores = new KeyStore[] {keyStore };

				// The stores are passed with the CA store first when it is in use; a null result
				// means no chain could be built and the import stops with an error.
				X509Certificate[] trustChain = X509CertUtil.establishTrust(
						compKeyStores, certs[0]);
				if (trustChain == null) {
					String sMessage = m_res
							.getString("BeldaNex.Client.NoTrustCaReply.message");

					MessageBox messageBox = new MessageBox(shell,SWT.ICON_ERROR|SWT.OK);

	           messageBox.setMessage(sMessage);
	            messageBox.setText(m_res
							.getString("BeldaNex.Client.ImportCaReply.Title"));

	            messageBox.open();


					return false;
				}

				newCertChain = trustChain;
			}

			// Same password lookup as for CSR generation: remembered password, else the fixed PKCS
			// #12 password, else a prompt.
			char[] cPassword = m_keyStoreWrap.getEntryPassword(sAlias);
			if (cPassword == null) {
				// try default password
				cPassword = BeldaNexShellEditor.PKCS12_DUMMY_PASSWORD;
				if (!(keyStore.getType().equals(KeyStoreType.PKCS12.toString()))) {
					DlgGetPassword dGetPassword = new DlgGetPassword(shell,m_res
									.getString("BeldaNex.Client.KeyEntryPassword.Title"),true);
					dGetPassword.open();
					cPassword = dGetPassword.getPassword();
		
					if (cPassword == null)
						return false;
				}
			}

			// The key is read before deleteEntry so it is in hand; if setKeyEntry then fails, the
			// alias stays deleted in memory while the file on disk is unchanged until a save.
			Key privKey = keyStore.getKey(sAlias, cPassword);


			keyStore.deleteEntry(sAlias);

			keyStore.setKeyEntry(sAlias, privKey, cPassword, newCertChain);

			m_keyStoreWrap.setChanged(true);
			m_keyStoreWrap.setEntryPassword(sAlias, cPassword);

     		fillTable();

			final String sMessage = m_res
					.getString("BeldaNex.Client.ImportCaReplySuccessful.message");
			MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION|SWT.OK);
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
	
	/**
	 * Open dialog with one filter per certificate extension; returns null when cancelled.
	 */
	File chooseImportCAFile() {
		File fSaveFile = null;
		String fileName;

		FileDialog dlg = new FileDialog(shell,SWT.OPEN);

	    dlg.setText(m_res
				.getString("BeldaNex.Client.ImportCaReply.Title"));

		dlg.setFilterExtensions(new String[] { X509_EXT_1,X509_EXT_2,PKCS7_EXT });

		dlg.setFilterNames(new String[] { X509_EXT_1,X509_EXT_2,PKCS7_EXT});

		fileName = dlg.open();
		
		File fOpenFile =null;
	    if (fileName != null) {
	    	fOpenFile = new File(fileName);
	    	return fOpenFile;
	    }
	    else
	    	return null;



	}
	
	  @SuppressWarnings("unused")
	private void showSecurityProviders() {
		    DlgProvider dProviderInfo = new DlgProvider(shell,true);

			dProviderInfo.open();
		  }

	/**
	 * Loads all certificates in a file. An empty file gets a warning but still returns the empty
	 * array, a missing or unreadable file gets a message and returns null, and any other failure
	 * shows an error dialog and returns null, so callers check for both null and empty.
	 */
	private X509Certificate[] openCert(File fCertFile) {
		X509Certificate[] certs = null;
        
		try {
			certs = X509CertUtil.loadCertificates(fCertFile);

			if (certs.length == 0) {
				MessageBox messageBox = new MessageBox(shell,SWT.ICON_WARNING |SWT.OK);
				messageBox
						.setMessage(MessageFormat.format(
								m_res
										.getString("BeldaNex.Client.NoCertsFound.message"),
								fCertFile));
				messageBox.setText(m_res
						.getString("BeldaNex.Client.OpenCertificate.Title"));

				messageBox.open();


			}

			return certs;
		} catch (FileNotFoundException ex) {
			MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION |SWT.OK);
			messageBox.setMessage(MessageFormat.format(m_res
					.getString("BeldaNex.Client.NoReadFile.message"), fCertFile));
			messageBox.setText(m_res
					.getString("BeldaNex.Client.OpenCertificate.Title"));

			messageBox.open();

			return null;

		} catch (Exception ex) {

			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();

			return null;
		}
	}
    
/**
 * Builds the status text from the store type and entry count. PKCS12 is shown as "PKCS #12"; a
 * count of exactly 1 uses the singular message with the type only, any other count, 0 included,
 * uses the plural message with type and count. Example: a JKS store with 3 entries formats the
 * plural message with "JKS" and "3".
 */
public void setDefaultStatusBarText() {

		
		if(m_keyStoreWrap == null)
		   setStatusBarText(m_res.getString("BeldaNex.Client.noKeyStore.statusbar"));
		else{
			int iSize;
			KeyStore ksLoaded = m_keyStoreWrap.getKeyStore()	;
			try{
			    iSize = ksLoaded.size();
			}catch(KeyStoreException ex){
				setStatusBarText("");
				DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
				dThrowable.open();
				return;
			}
			
			String sType =ksLoaded.getType();
			if(sType.equals(KeyStoreType.PKCS12.toString()))
					sType="PKCS #12";

			if(iSize ==1)
				 setStatusBarText(MessageFormat
							.format(m_res
									.getString("BeldaNex.Client.entry.statusbar"),
										   new String[] { sType}));
			else
				setStatusBarText(MessageFormat
						.format(m_res
								.getString("BeldaNex.Client.entries.statusbar"),
										new String[] { sType,
											String.valueOf(iSize)})); 
			
			}//end if(m_keyStoreWrap == null) else
         
	}

	
	public void setStatusBarText(String sStatus) {
	}
	
	
	
	
	
	
	  /**
	   * Prompts for a password and tries the same five store types as openKeyStore on the CA
	   * certificates file. When none loads, a YES to the question shows one error dialog per type,
	   * in type order, with that type's exception.
	   */
	  private KeyStore openCaCertsKeyStore() {
		    KeyStore caCertsKeyStore = null;
			DlgGetPassword dGetPassword = new DlgGetPassword(shell,m_res
							.getString("BeldaNex.Client.EnterKeyStorePass.Title"),true);
			dGetPassword.open();
			char[] cPassword=dGetPassword.getPassword();

			if (cPassword == null)
				return null;

			try {
				KeyStoreType[] keyStoreTypes = new KeyStoreType[] {
						KeyStoreType.JKS, KeyStoreType.JCEKS,
						KeyStoreType.PKCS12, KeyStoreType.BKS,
						KeyStoreType.UBER };
				CryptoException[] cexs = new CryptoException[keyStoreTypes.length];
				for (int iCnt = 0; iCnt < keyStoreTypes.length; iCnt++) {
					try {
						caCertsKeyStore = KeyStoreUtil.loadKeyStore(
								m_fCaCertsFile, cPassword, keyStoreTypes[iCnt]);
						break;
					} catch (CryptoException cex) {
						cexs[iCnt] = cex;
					}
				}

				if (caCertsKeyStore == null) {
					MessageBox messageBox = new MessageBox(shell,SWT.ICON_QUESTION |SWT.YES|SWT.NO);
					String sMessage = MessageFormat
							.format(
									m_res
											.getString("BeldaNex.Client.NoOpenCaCertsKeyStore.message"),
									m_fCaCertsFile);
					messageBox.setMessage(sMessage);
					messageBox
							.setText(m_res
									.getString("BeldaNex.Client.OpenCaCertsKeyStore.Title"));
					int iSelected=messageBox.open();
					if (iSelected==SWT.YES) {
						// Every slot of cexs is filled here, because the loop ran through all
						// types without a break.
						for (int iCnt = 0; iCnt < cexs.length; iCnt++) {
							DlgThrowable dlgThrowable = new DlgThrowable(
									shell,
									MessageFormat
											.format(
													m_res
															.getString("BeldaNex.Client.NoOpenCaCertsKeyStore.Title"),
													keyStoreTypes[iCnt]), true,
									cexs[iCnt]);
							dlgThrowable.open();
						}
					}
					return null;
				}

			
				return caCertsKeyStore;
			} catch (FileNotFoundException ex) {
				MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION |SWT.OK);
				messageBox.setMessage(MessageFormat.format(m_res
						.getString("BeldaNex.Client.NoReadFile.message"),
						m_fCaCertsFile));
				messageBox
						.setText(m_res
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
	   * Removes the entry and its remembered password, marks the store changed, then updateMenu
	   * reloads the table and raises the dirty flag; a KeyStoreException shows an error dialog and
	   * leaves the rest undone.
	   */
	  final boolean deleteSelectedEntry(String sAlias) {
	  	
		
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();
        try{
		    keyStore.deleteEntry(sAlias);
			m_keyStoreWrap.removeEntryPassword(sAlias);
		    m_keyStoreWrap.setChanged(true);
		}
        catch(KeyStoreException ex)
        {
				DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
				dThrowable.open();
				return false;
        }
 		updateMenu();
		return true;
	}
	  
	  /**
	   * Renames by copying: the entry is written under the new alias first and the old alias
	   * deleted afterwards, so a failure while copying leaves the old entry in place. A new alias
	   * that differs only in letter case is refused; an existing target alias is replaced after a
	   * YES.
	   */
	  final boolean renameSelectedEntry(String sAlias) {
		  	
		
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();
        try{
			DlgGetAlias dGetAlias = new DlgGetAlias(shell,
					m_res.getString("BeldaNex.Client.RenamedKeyPairEntryAlias.Title"),
					true, sAlias);
			dGetAlias.open();
			String sNewAlias=dGetAlias.getAlias();
			if (sNewAlias == null) {
				return false;
			}

			if (sNewAlias.equalsIgnoreCase(sAlias)) {
				String sMessage = MessageFormat
						.format(
								m_res
										.getString("BeldaNex.Client.RenameAliasIdentical.message"),
								new String[] { sAlias });
				// The YES/NO answer here is not read; the rename ends either way.
				MessageBox messageBox = new MessageBox(shell,SWT.ICON_ERROR |SWT.YES|SWT.NO);
				messageBox.setMessage(sMessage);
				messageBox
						.setText(m_res
								.getString("BeldaNex.Client.RenameEntry.Title"));
				messageBox.open();
				
				return false;
			}

			if (keyStore.containsAlias(sNewAlias)) {

				String sMessage = MessageFormat
						.format(
								m_res
										.getString("BeldaNex.Client.OverWriteEntry.message"),
								new String[] { sNewAlias });
				
				MessageBox messageBox_Accept = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES|SWT.NO);
				messageBox_Accept.setMessage(sMessage);
				messageBox_Accept.setText(m_res
						.getString("BeldaNex.Client.RenameEntry.Title"));
				int iSelected=messageBox_Accept.open();
				if (iSelected==SWT.NO)
					return false;
			}

			// Key entries need their password to read the key; trusted certificate entries are
			// copied without one.
			if (keyStore.isKeyEntry(sAlias)) {
				char[] cPassword = m_keyStoreWrap.getEntryPassword(sAlias);
				if (cPassword == null) {
					// try default password
					cPassword = BeldaNexShellEditor.PKCS12_DUMMY_PASSWORD;
					if (!(keyStore.getType().equals(KeyStoreType.PKCS12.toString()))) {
						DlgGetPassword dGetPassword = new DlgGetPassword(shell,m_res
										.getString("BeldaNex.Client.KeyEntryPassword.Title"),true);
						dGetPassword.open();
						cPassword = dGetPassword.getPassword();
			
						if (cPassword == null)
							return false;
					}
				}

				Key key = keyStore.getKey(sAlias, cPassword);
				Certificate[] certs = keyStore.getCertificateChain(sAlias);
				// setKeyEntry replaces any entry already under the new alias, so the confirmed
				// target needs no separate delete; the same password is kept for the renamed key.
				keyStore.setKeyEntry(sNewAlias, key, cPassword, certs);
				m_keyStoreWrap.setEntryPassword(sNewAlias, cPassword);
			} else {
				Certificate cert = keyStore.getCertificate(sAlias);
				keyStore.setCertificateEntry(sNewAlias, cert);
			}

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
	 * Set a password for a key pair entry in the key store.
	 * 
	 * @param sAlias
	 *            key pair entry alias
	 * 
	 * @return true if the new password was set successfully, false otherwise
	 */
	
	final boolean SetPasswordOnSelectedKeyEntry(String sAlias) {
     
		// The dialog receives the remembered entry password; when none is remembered, the old
		// password typed in the dialog is used instead. Both passwords are needed, so a cancel
		// ends the method.
		char[] cOldPassword = m_keyStoreWrap.getEntryPassword(sAlias);
		String sTitle = m_res.getString("BeldaNex.Client.SetKeyPairPassword.Title");
		System.out.println(sTitle);
		
		DlgChangePassword dChangePassword = new DlgChangePassword(shell,sTitle,cOldPassword);
		dChangePassword.open();
		
		if (cOldPassword == null)
			cOldPassword = dChangePassword.getOldPassword();
		char[] cNewPassword = dChangePassword.getNewPassword(); 
		
		if (cOldPassword == null || cNewPassword == null)
			return false;
        
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();
		try {
			Certificate[] cert = keyStore.getCertificateChain(sAlias);
			// getKey runs before deleteEntry, so a wrong old password throws
			// UnrecoverableKeyException, a GeneralSecurityException caught below, and leaves the
			// entry untouched.
			Key key = keyStore.getKey(sAlias, cOldPassword);
			keyStore.deleteEntry(sAlias);
			// The key and its chain are stored again under the same alias, now protected by the
			// new password, which the wrapper then remembers.
			keyStore.setKeyEntry(sAlias, key, cNewPassword, cert);
			m_keyStoreWrap.setEntryPassword(sAlias, cNewPassword);
			m_keyStoreWrap.setChanged(true);
			String sMessage = MessageFormat
					.format(
							m_res
									.getString("BeldaNex.Client.SetKeyPairPasswordSuccess.message"),
							new String[] { sAlias });
			MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION|SWT.OK);
			messageBox.setMessage(sMessage);
			messageBox.setText(m_res
					.getString("BeldaNex.Client.SetKeyPairPassword.Title"));
			messageBox.open();

		} catch (GeneralSecurityException ex) {
			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();
			return false;
		}
		updateMenu();

		return true;
	}
	
	/**
	 * Refreshes after an action when a store is open: status text, dirty flag, table rows and the
	 * password menu item. It only ever raises the dirty flag; clearing it is left to doSave.
	 */
	final void updateMenu() {

		if (m_keyStoreWrap != null) {
			// enable buttons
			setDefaultStatusBarText();
			KeyStore keyStore = m_keyStoreWrap.getKeyStore();
			
			if (m_keyStoreWrap.isChanged())
				setDirty(true);
			fillTable();		
			
			// Entries in a PKCS #12 store get the class's fixed password when imported, and the
			// password item is disabled for that store type.
			if (keyStore.getType().equals(KeyStoreType.PKCS12.toString())) {
				menuItem_setKeyPass.setEnabled(false);
			} else {
				menuItem_setKeyPass.setEnabled(true);
			}
		}
		
	}

	/**
	 * Writes the store to the wrapper's file with the wrapper's password, asking for a new
	 * password only when none is held and handing over to saveKeyStoreAs when there is no file.
	 * The wrapper built by openKeyStore holds both, so that path writes back to the opened file.
	 * On success the wrapper keeps the file and password and its changed flag is cleared; any
	 * failure shows the cannot-write message and returns false.
	 */
	boolean saveKeyStore(){
	
		if (m_keyStoreWrap == null) {
			return false;
		}
		
		File fSaveFile = m_keyStoreWrap.getKeyStoreFile();
		if (fSaveFile == null) {
			if(saveKeyStoreAs())
			    return true;
			else
			    return false;	
		}

			char[] cPassword = m_keyStoreWrap.getPassword();
			if (cPassword == null) {
				cPassword = getNewKeyStorePassword();
				if (cPassword == null)
					return false;
			}

			try {
				KeyStoreUtil.saveKeyStore(m_keyStoreWrap.getKeyStore(),
						fSaveFile, cPassword);
				

				m_keyStoreWrap.setPassword(cPassword);
				m_keyStoreWrap.setKeyStoreFile(fSaveFile);
				m_keyStoreWrap.setChanged(false);
			
				return true;
			}catch (Exception ex) {
				// a file that can't be opened, or a store that can't be written, is reported
				MessageBox messageBox = new MessageBox(shell,SWT.ICON_WARNING |SWT.OK);
				messageBox
						.setMessage(MessageFormat.format(m_res
								.getString("BeldaNex.Client.NoWriteFile.message"), fSaveFile));
				messageBox.setText(m_res
						.getString("BeldaNex.Client.SaveKeyStore.Title"));

				messageBox.open();


				return false;
			}
	}

    /**
     * A new password is asked for when the wrapper has a file or has no password; only a wrapper
     * with no file but a password keeps it. Example: file null and a password set keeps that
     * password, while any wrapper with a file asks again. A cancelled file dialog or any save
     * error returns false and leaves the wrapper unchanged.
     */
    private boolean saveKeyStoreAs() {
		if (m_keyStoreWrap == null) {
			return false;
		}


		
		char[] cPassword = m_keyStoreWrap.getPassword();
		
		if (m_keyStoreWrap.getKeyStoreFile() != null
				|| (m_keyStoreWrap.getKeyStoreFile() == null && cPassword == null)) {
			// generate password
			cPassword = getNewKeyStorePassword();
			if (cPassword == null)
				return false;
		}

		File fSaveFile= null;

		
		FileDialog dlg = new FileDialog(shell,SWT.SAVE);


        String fileName = dlg.open();
		if (fileName != null) {
		    fSaveFile = new File(fileName);

			try {
				KeyStoreUtil.saveKeyStore(m_keyStoreWrap.getKeyStore(),
						fSaveFile, cPassword);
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
			

			m_keyStoreWrap.setPassword(cPassword);
			m_keyStoreWrap.setKeyStoreFile(fSaveFile);
			m_keyStoreWrap.setChanged(false);

			return true;
		}else
			return false;

	}

	/**
	 * Returns null when the new-password dialog is cancelled.
	 */
	private  char[] getNewKeyStorePassword() {
	
		DlgGetNewPassword dGetNewPassword = new DlgGetNewPassword(shell,
				m_res.getString("BeldaNex.Client.SetKeyStorePassword.Title"));
		dGetNewPassword.open();


		char[] cPassword = dGetNewPassword.getPassword();

		return cPassword;
	}
	

	
	/**
	 * Asks for a certificate file and imports its one certificate as a trusted entry. An identical
	 * certificate already stored needs a YES to continue; without a trust path the certificate is
	 * shown and must be accepted; the alias comes from a dialog prefilled from the certificate,
	 * and an existing alias is replaced only after a YES. The store is marked changed on success.
	 */
	final boolean importTrustedCert() {

		FileDialog dlg = new FileDialog(shell,SWT.OPEN);


        String fileName = dlg.open();

	    dlg.setText(m_res.getString("BeldaNex.Client.ImportTrustCert.Title"));

        File fCertFile = null;
		if (fileName != null) {
		    fCertFile = new File(fileName);
		}

		if (fCertFile == null)
			return false;

		X509Certificate[] certs = openCert(fCertFile);

		if (certs == null || certs.length == 0)
			return false;

		// A file holding more than one certificate, such as a chain, is refused as a whole.
		if (certs.length > 1) {
			MessageBox messageBox = new MessageBox(shell,SWT.ICON_ERROR |SWT.OK);
			messageBox.setMessage(m_res
					.getString("BeldaNex.Client.NoMultipleTrustCertImport.message"));
			messageBox.setText(m_res
					.getString("BeldaNex.Client.ImportTrustCert.Title"));

			messageBox.open();

			return false;
		}

		X509Certificate trustCert = certs[0];
		try {
			KeyStore keyStore = m_keyStoreWrap.getKeyStore();
			String sMatchAlias = X509CertUtil.matchCertificate(keyStore,
					trustCert);
			// matchCertificate gives the alias of an entry holding the same certificate, or null;
			// any answer but YES ends the import.
			if (sMatchAlias != null) {
				
				MessageBox messageBox = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES|SWT.NO|SWT.CANCEL);

		           messageBox.setMessage(MessageFormat
							.format(
									m_res
											.getString("BeldaNex.Client.TrustCertExistsConfirm.message"),
									new String[] { sMatchAlias }));
		            messageBox.setText(m_res
							.getString("BeldaNex.Client.ImportTrustCert.Title"));

		            int iSelected=messageBox.open();
					if (iSelected!=SWT.YES)
						return false;
			}

			if(m_bUseCaCerts && m_caCertsKeyStore == null)
			   {
			      m_caCertsKeyStore = openCaCertsKeyStore();
					if (m_caCertsKeyStore == null)
						return false;
			   }

			KeyStore[] compKeyStores = null;
			if(m_bUseCaCerts)
				compKeyStores = new KeyStore[] { m_caCertsKeyStore,
					keyStore };
			else
				compKeyStores = new KeyStore[] {keyStore };
			

			// A null result means no chain to a stored certificate was found; the user then sees
			// the certificate and decides.
			if (X509CertUtil
					.establishTrust(compKeyStores, trustCert) == null) {
				MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION|SWT.OK);

		           messageBox.setMessage(m_res
							.getString("BeldaNex.Client.NoTrustPathCertConfirm.message"));
		            messageBox.setText(m_res
							.getString("BeldaNex.Client.ImportTrustCert.Title"));

		            messageBox.open();


				DlgViewCertificate dViewCertificate = new DlgViewCertificate(
						shell, 0, new X509Certificate[] { trustCert });
				dViewCertificate.open();

				MessageBox messageBox_Accept = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES|SWT.NO);

	           messageBox_Accept.setMessage(MessageFormat
							.format(
									m_res
											.getString("BeldaNex.Client.AcceptTrustCert.message"),
									new String[] { sMatchAlias }));
	            messageBox_Accept.setText(m_res
							.getString("BeldaNex.Client.ImportTrustCert.Title"));

	            int iSelected=messageBox_Accept.open();
				if (iSelected==SWT.NO)
					return false;
			}
			// The alias dialog is prefilled with an alias derived from the certificate.
			DlgGetAlias dGetAlias = new DlgGetAlias(shell, 0, X509CertUtil
					.getCertificateAlias(trustCert));
			dGetAlias.open();

			String sAlias = dGetAlias.getAlias();
			if (sAlias == null) {
				return false;
			}

			// An existing entry under the chosen alias is deleted before the certificate is set;
			// answering NO or Cancel ends the import.
			if (keyStore.containsAlias(sAlias)) {

				String sMessage = MessageFormat
						.format(
								m_res
										.getString("BeldaNex.Client.OverWriteEntry.message"),
								new String[] { sAlias });
				
				MessageBox messageBox = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES|SWT.NO|SWT.CANCEL);

		           messageBox.setMessage(sMessage);
		            messageBox.setText(m_res
							.getString("BeldaNex.Client.ImportTrustCert.Title"));

		            int iSelected=messageBox.open();
					if (iSelected!=SWT.YES)
						return false;

				keyStore.deleteEntry(sAlias);
			}
			keyStore.setCertificateEntry(sAlias, trustCert);

			m_keyStoreWrap.setChanged(true);

			MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION|SWT.OK);

	           messageBox.setMessage(m_res
						.getString("BeldaNex.Client.ImportTrustCertSuccessful.message"));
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
	
	/**
	 * Same import as the no-argument overload, but for a path given by the drop handler, so no
	 * file dialog opens; a null path returns false.
	 */
	final boolean importTrustedCert(String fileName) {


        File fCertFile = null;
		if (fileName != null) {
		    fCertFile = new File(fileName);
		}

		if (fCertFile == null)
			return false;

		X509Certificate[] certs = openCert(fCertFile);

		if (certs == null || certs.length == 0)
			return false;

		if (certs.length > 1) {
			MessageBox messageBox = new MessageBox(shell,SWT.ICON_ERROR |SWT.OK);
			messageBox.setMessage(m_res
					.getString("BeldaNex.Client.NoMultipleTrustCertImport.message"));
			messageBox.setText(m_res
					.getString("BeldaNex.Client.ImportTrustCert.Title"));

			messageBox.open();

			return false;
		}

		X509Certificate trustCert = certs[0];
		try {
			KeyStore keyStore = m_keyStoreWrap.getKeyStore();
			String sMatchAlias = X509CertUtil.matchCertificate(keyStore,
					trustCert);
			if (sMatchAlias != null) {
				
				MessageBox messageBox = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES|SWT.NO|SWT.CANCEL);

		           messageBox.setMessage(MessageFormat
							.format(
									m_res
											.getString("BeldaNex.Client.TrustCertExistsConfirm.message"),
									new String[] { sMatchAlias }));
		            messageBox.setText(m_res
							.getString("BeldaNex.Client.ImportTrustCert.Title"));

		            int iSelected=messageBox.open();
					if (iSelected!=SWT.YES)
						return false;
			}

			if(m_bUseCaCerts && m_caCertsKeyStore == null)
			   {
			      m_caCertsKeyStore = openCaCertsKeyStore();
					if (m_caCertsKeyStore == null)
						return false;
			   }

			KeyStore[] compKeyStores = null;
			if(m_bUseCaCerts)
				compKeyStores = new KeyStore[] { m_caCertsKeyStore,
					keyStore };
			else
				compKeyStores = new KeyStore[] {keyStore };
			

			if (X509CertUtil
					.establishTrust(compKeyStores, trustCert) == null) {
				MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION|SWT.OK);

		           messageBox.setMessage(m_res
							.getString("BeldaNex.Client.NoTrustPathCertConfirm.message"));
		            messageBox.setText(m_res
							.getString("BeldaNex.Client.ImportTrustCert.Title"));

		            messageBox.open();


				DlgViewCertificate dViewCertificate = new DlgViewCertificate(
						shell, 0, new X509Certificate[] { trustCert });
				dViewCertificate.open();

				MessageBox messageBox_Accept = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES|SWT.NO);

	           messageBox_Accept.setMessage(MessageFormat
							.format(
									m_res
											.getString("BeldaNex.Client.AcceptTrustCert.message"),
									new String[] { sMatchAlias }));
	            messageBox_Accept.setText(m_res
							.getString("BeldaNex.Client.ImportTrustCert.Title"));

	            int iSelected=messageBox_Accept.open();
				if (iSelected==SWT.NO)
					return false;
			}
			DlgGetAlias dGetAlias = new DlgGetAlias(shell, 0, X509CertUtil
					.getCertificateAlias(trustCert));
			dGetAlias.open();

			String sAlias = dGetAlias.getAlias();
			if (sAlias == null) {
				return false;
			}

			if (keyStore.containsAlias(sAlias)) {

				String sMessage = MessageFormat
						.format(
								m_res
										.getString("BeldaNex.Client.OverWriteEntry.message"),
								new String[] { sAlias });
				
				MessageBox messageBox = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES|SWT.NO|SWT.CANCEL);

		           messageBox.setMessage(sMessage);
		            messageBox.setText(m_res
							.getString("BeldaNex.Client.ImportTrustCert.Title"));

		            int iSelected=messageBox.open();
					if (iSelected!=SWT.YES)
						return false;

				keyStore.deleteEntry(sAlias);
			}
			keyStore.setCertificateEntry(sAlias, trustCert);

			m_keyStoreWrap.setChanged(true);

			MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION|SWT.OK);

	           messageBox.setMessage(m_res
						.getString("BeldaNex.Client.ImportTrustCertSuccessful.message"));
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
	

	/**
	 * Imports a key pair from a PKCS #12 file at the given path. The file must be a regular file
	 * and loads as PKCS12 only with the password asked for; DlgImportKeyPair lets the user pick a
	 * key and chain from it, and null from either means cancel. The alias is proposed from the
	 * first certificate. The entry password is the class's fixed one for PKCS #12 stores and a new
	 * password from a dialog otherwise; it is remembered in the wrapper.
	 */
	final boolean importKeyPair(String fileName) {
		
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();

		File fPkcs12 = null;
		if (fileName != null) {
		    fPkcs12 = new File(fileName);
		}

		if (fPkcs12 == null)
			return false;

		if (!fPkcs12.isFile()) {
			MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION |SWT.OK);
			messageBox.setMessage(MessageFormat.format(m_res
					.getString("BeldaNex.Client.NotFile.message"), fPkcs12));
			messageBox.setText(m_res
					.getString("BeldaNex.Client.ImportKeyPair.Title"));

			messageBox.open();

			return false;
		}

		DlgGetPassword dGetPassword = new DlgGetPassword(shell,m_res
						.getString("BeldaNex.Client.Pkcs12Password.Title"),true);
		dGetPassword.open();

		char[] cPkcs12Password = dGetPassword.getPassword();
		if (cPkcs12Password == null)
			return false;

		try {
			KeyStore pkcs12 = KeyStoreUtil.loadKeyStore(fPkcs12,
					cPkcs12Password, KeyStoreType.PKCS12);

			DlgImportKeyPair dImportKeyPair = new DlgImportKeyPair(shell,
					true, pkcs12);
			dImportKeyPair.open();

			Key privateKey = dImportKeyPair.getPrivateKey();
			Certificate[] certs = dImportKeyPair.getCertificateChain();
			if (privateKey == null || certs == null)
				return false;

			String sAlias = null;
			DlgGetAlias dGetAlias = new DlgGetAlias(shell,	m_res.getString("BeldaNex.Client.KeyPairEntryAlias.Title"),true, 
					X509CertUtil.getCertificateAlias(X509CertUtil.convertCertificate(certs[0])));
			dGetAlias.open();

			sAlias = dGetAlias.getAlias();
			if (sAlias == null) {
				return false;
			}

			if (keyStore.containsAlias(sAlias)) {
				String sMessage = MessageFormat
						.format(
								m_res
										.getString("BeldaNex.Client.OverWriteEntry.message"),
								new String[] { sAlias });

				MessageBox messageBox_Accept = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES|SWT.NO);
				messageBox_Accept.setMessage(sMessage);
				messageBox_Accept
						.setText(m_res
								.getString("BeldaNex.Client.KeyPairEntryAlias.Title"));

				int iSelected=messageBox_Accept.open();
				if (iSelected==SWT.NO)
					return false;
				

				// The old entry is removed here, before the entry password is asked for; a cancel
				// at that prompt returns with the alias already gone from the in-memory store.
				keyStore.deleteEntry(sAlias);
			}

			char[] cPassword = BeldaNexShellEditor.PKCS12_DUMMY_PASSWORD;
			if (!(keyStore.getType().equals(KeyStoreType.PKCS12.toString()))) {
				// get key entry password
				DlgGetNewPassword dGetNewPassword = new DlgGetNewPassword(shell,m_res
								.getString("BeldaNex.Client.KeyEntryPassword.Title"),true);
				dGetNewPassword.open();
				cPassword = dGetNewPassword.getPassword();
			
				if (cPassword == null)
					return false;
			}

			// setKeyEntry stores the chosen key with the whole chain from the file, and the store
			// is then marked changed.
			keyStore.setKeyEntry(sAlias, privateKey, cPassword, certs);
			m_keyStoreWrap.setEntryPassword(sAlias, cPassword);
			m_keyStoreWrap.setChanged(true);

			final MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION|SWT.OK);
			messageBox
					.setMessage(m_res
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
	 * Same key pair import as the path overload, preceded by a file dialog.
	 */
	final boolean importKeyPair() {
		
		// no store is open when its opening was cancelled or failed
		if (m_keyStoreWrap == null)
			return false;
		KeyStore keyStore = m_keyStoreWrap.getKeyStore();

		
		FileDialog dlg = new FileDialog(shell,SWT.OPEN);

        String fileName = dlg.open();

	    dlg.setText(m_res.getString("BeldaNex.Client.ImportTrustCert.Title"));
	
	
		File fPkcs12 = null;
		if (fileName != null) {
		    fPkcs12 = new File(fileName);
		}

		if (fPkcs12 == null)
			return false;

		if (!fPkcs12.isFile()) {
			MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION |SWT.OK);
			messageBox.setMessage(MessageFormat.format(m_res
					.getString("BeldaNex.Client.NotFile.message"), fPkcs12));
			messageBox.setText(m_res
					.getString("BeldaNex.Client.ImportKeyPair.Title"));

			messageBox.open();

			return false;
		}

		DlgGetPassword dGetPassword = new DlgGetPassword(shell,m_res
						.getString("BeldaNex.Client.Pkcs12Password.Title"),true);
		dGetPassword.open();

		char[] cPkcs12Password = dGetPassword.getPassword();
		if (cPkcs12Password == null)
			return false;

		try {
			KeyStore pkcs12 = KeyStoreUtil.loadKeyStore(fPkcs12,
					cPkcs12Password, KeyStoreType.PKCS12);

			DlgImportKeyPair dImportKeyPair = new DlgImportKeyPair(shell,
					true, pkcs12);
			dImportKeyPair.open();

			Key privateKey = dImportKeyPair.getPrivateKey();
			Certificate[] certs = dImportKeyPair.getCertificateChain();
			if (privateKey == null || certs == null)
				return false;

			String sAlias = null;
			DlgGetAlias dGetAlias = new DlgGetAlias(shell,	m_res.getString("BeldaNex.Client.KeyPairEntryAlias.Title"),true, 
					X509CertUtil.getCertificateAlias(X509CertUtil.convertCertificate(certs[0])));
			dGetAlias.open();

			sAlias = dGetAlias.getAlias();
			if (sAlias == null) {
				return false;
			}

			if (keyStore.containsAlias(sAlias)) {
				String sMessage = MessageFormat
						.format(
								m_res
										.getString("BeldaNex.Client.OverWriteEntry.message"),
								new String[] { sAlias });

				MessageBox messageBox_Accept = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES|SWT.NO);
				messageBox_Accept.setMessage(sMessage);
				messageBox_Accept
						.setText(m_res
								.getString("BeldaNex.Client.KeyPairEntryAlias.Title"));

				int iSelected=messageBox_Accept.open();
				if (iSelected==SWT.NO)
					return false;
				

				keyStore.deleteEntry(sAlias);
			}

			char[] cPassword =BeldaNexShellEditor. PKCS12_DUMMY_PASSWORD;
			if (!(keyStore.getType().equals(KeyStoreType.PKCS12.toString()))) {
				// get key entry password
				DlgGetNewPassword dGetNewPassword = new DlgGetNewPassword(shell,m_res
								.getString("BeldaNex.Client.KeyEntryPassword.Title"),true);
				dGetNewPassword.open();
				cPassword = dGetNewPassword.getPassword();
			
				if (cPassword == null)
					return false;
			}

			keyStore.setKeyEntry(sAlias, privateKey, cPassword, certs);
			m_keyStoreWrap.setEntryPassword(sAlias, cPassword);
			m_keyStoreWrap.setChanged(true);

			final MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION|SWT.OK);
			messageBox
					.setMessage(m_res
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
	 * Asks for key type and size, generates the pair, then hands it with the wrapper to
	 * DlgGenerateCertificate. Generation is started before the progress dialog opens, and
	 * getKeyPair is read after it returns; null means no pair was produced. Only when the
	 * certificate dialog reports success is the table reloaded and the success message shown; the
	 * toolbar handler's updateMenu then raises the dirty flag from the wrapper's changed flag.
	 */
	final boolean generateKeyPair() {
	
		DlgGenerateKeyPair dlgGenerateKeyPair = new DlgGenerateKeyPair(shell);
		dlgGenerateKeyPair.open();

		if (!dlgGenerateKeyPair.isSuccessful())
			return false;

		int iKeySize = dlgGenerateKeyPair.getKeySize();
		KeyPairType keyPairType = dlgGenerateKeyPair.getKeyPairType();

		DlgGeneratingKeyPair dGeneratingKeyPair = new DlgGeneratingKeyPair(shell,
				keyPairType, iKeySize);
		
        dGeneratingKeyPair.startKeyPairGeneration();
	
        dGeneratingKeyPair.open();

		KeyPair keyPair = dGeneratingKeyPair.getKeyPair();
		if (keyPair == null)
			return false;

		DlgGenerateCertificate dGenerateCertificate = new DlgGenerateCertificate(
				shell, m_res
						.getString("BeldaNex.Client.GenerateCertificate.Title"),
				m_keyStoreWrap, keyPair, keyPairType);
		dGenerateCertificate.open();

		if (!dGenerateCertificate.isSuccessful())
			return false;
       
		fillTable();
		
		MessageBox messageBox = new MessageBox(shell,SWT.ICON_INFORMATION|SWT.OK);
        messageBox.setMessage(m_res
				.getString("BeldaNex.Client.KeyPairGenerationSuccessful.message"));
		
        messageBox.setText(m_res
				.getString("BeldaNex.Client.GenerateCertificate.Title"));

		messageBox.open();

	
		return true;
	}

	
	
}
