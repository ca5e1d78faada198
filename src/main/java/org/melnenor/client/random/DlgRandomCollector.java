/*
 * Collects 256 bytes of seed material from mouse movement over a modal window. Each move event
 * over the shell writes one byte, derived from the pointer coordinates, into a static buffer at a
 * static index and advances a progress bar. After the last byte it marks the run collected and
 * enables OK. The buffer and index are static and so shared by every instance, while start and
 * collected belong to one dialog. Callers open the dialog, which blocks until it closes, then call
 * getRandomSeed.
 */
package org.melnenor.client.random;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class DlgRandomCollector extends Dialog {

	protected Object result;
	protected Shell shell;


	private static final int MAX_SEED_BUFFER_LENGTH = 256;
	static byte[] random_seed_buffer = null;
	/**
	 * Gates collection, since mouse moves are ignored while it is false; only the one-argument
	 * constructor and Cancel set it to true.
	 */
	boolean start = false;
	/** Set once all MAX_SEED_BUFFER_LENGTH bytes of this run are collected. */
	boolean collected = false;
	/**
	 * Next buffer index to fill, 0 to 255. Because it is static, closing through the window trim
	 * leaves it where it stopped, and the next dialog resumes from there.
	 */
	static int loc =0;

	public DlgRandomCollector(Shell parent, int style) {
		super(parent, style);
	}

	public DlgRandomCollector(Shell parent) {
		this(parent, 0);
		start = true;
	}

	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	
	/**
	 * Returns the shared buffer once it is fully collected; null after Cancel or a close before
	 * the end.
	 */
	public byte[] getRandomSeed(){
		return collected ? random_seed_buffer : null;
	}
	
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(483, 123);
		shell.setText("Random Collector");
		
		// The buffer is allocated only when absent, so it survives between dialogs until Cancel
		// clears it.
		if(random_seed_buffer == null){
			random_seed_buffer = new byte[MAX_SEED_BUFFER_LENGTH]; 
		}
		
		final ProgressBar progressBar = new ProgressBar(shell, SWT.NONE);
		progressBar.setBackground(SWTResourceManager.getColor(128, 128, 128));
		progressBar.setForeground(SWTResourceManager.getColor(0, 255, 0));
		progressBar.setMaximum(MAX_SEED_BUFFER_LENGTH);
		progressBar.setBounds(60, 33, 340, 15);
		
		final Label pleaseMoveYourLabel = new Label(shell, SWT.CENTER);
		pleaseMoveYourLabel.setText("Please move your mosue randomly");
		pleaseMoveYourLabel.setBounds(30, 10, 398, 14);
		
		final Button okButton = new Button(shell, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
            loc =0;
            shell.close();			
			}
		});
		okButton.setEnabled(false);
		okButton.setText("OK");
		okButton.setBounds(83, 68, 120, 21);
		
		final Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.setText("cancel");
		cancelButton.setBounds(252, 68, 120, 21);
		
		// Each mouse movement over the shell contributes one seed byte
		shell.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(final MouseEvent e) {				
				if(start){
					// The cast keeps the low eight bits of the product: x=20, y=15 gives 300,
					// stored as 44.
					random_seed_buffer[loc] = (byte) (e.x*e.y);
					progressBar.setSelection(loc);
					loc++;
					// Once the 256th byte is written, collection stops, so later moves cannot
					// overwrite the seed.
					if(loc==MAX_SEED_BUFFER_LENGTH){
						loc = 0;
						start = false;
						collected = true;
						okButton.setEnabled(true);
						pleaseMoveYourLabel.setText(
						"Random Seed Successfully Generated! Seed Buffer Length=256 Bytes");
						MessageBox messageBox = new MessageBox(shell, 
								SWT.ICON_INFORMATION|SWT.OK);
						messageBox.setMessage("Random Seed Successfully Generated!");
						messageBox.open();
					}					
				}
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
            loc =0;
            start = true;
            // Dropping the shared buffer makes the next createContents allocate a fresh one, and
            // getRandomSeed returns null after Cancel whether or not collection had finished.
            random_seed_buffer = null;
            shell.close();			
			}
		});

	}

}
