package beldaNex.wizards;

import java.security.KeyStore;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.melnenor.security.keytool.KeyStoreType;
import org.melnenor.security.keytool.KeyStoreUtil;

/**
 * New keystore: the type (NewKeyStoreWizardPage), then the password (NewKeyStoreWizardPage1). The
 * keystore is written as keystoreN.TYPE in the selected folder or project, else in the project
 * KeyStores, and opened in the keystore editor.
 */
public class NewKeyStoreWizard extends Wizard implements INewWizard {

	private IStructuredSelection selection;
	private NewKeyStoreWizardPage typePage;
	private NewKeyStoreWizardPage1 passwordPage;

	public NewKeyStoreWizard() {
		setWindowTitle("New KeyStore");
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	public void addPages() {
		typePage = new NewKeyStoreWizardPage(selection);
		addPage(typePage);
		passwordPage = new NewKeyStoreWizardPage1(selection);
		addPage(passwordPage);
	}

	/** The folder of the selection, else the project KeyStores, made and opened when needed. */
	private IContainer container() throws Exception {
		if (selection != null && selection.getFirstElement() instanceof IResource) {
			IResource resource = (IResource) selection.getFirstElement();
			return resource instanceof IContainer ? (IContainer) resource : resource.getParent();
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("KeyStores");
		if (!project.exists())
			project.create(null);
		if (!project.isOpen())
			project.open(null);
		return project;
	}

	public boolean performFinish() {
		KeyStoreType type = typePage.getKeyStoreType();
		try {
			IContainer container = container();
			String extension = type == KeyStoreType.PKCS12 ? "p12" : type.toString().toLowerCase();
			IFile file = container.getFile(new Path("keystore." + extension));
			for (int i = 1; file.exists(); i++)
				file = container.getFile(new Path("keystore" + i + "." + extension));
			KeyStore keyStore = KeyStoreUtil.createKeyStore(type);
			KeyStoreUtil.saveKeyStore(keyStore, file.getLocation().toFile(), passwordPage.getKeystorePassword().toCharArray());
			file.refreshLocal(IResource.DEPTH_ZERO, null);
			// Opened once the wizard has closed: the editor parents its dialogs to the shell active when it opens.
			final IFile created = file;
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					try {
						IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), created,
								"beldaNex.editors.BeldaNexShellEditor");
					} catch (Exception e) {
						MessageDialog.openError(null, "New KeyStore", e.toString());
					}
				}
			});
			return true;
		} catch (Exception e) {
			MessageDialog.openError(getShell(), "New KeyStore", e.toString());
			return false;
		}
	}
}
