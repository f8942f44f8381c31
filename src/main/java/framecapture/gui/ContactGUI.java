/*
 * A Swing panel that shows one contact or contact group: name, address, status icon and status
 * text, above a row of chat, voice call, video call and file-sending buttons, with the same
 * actions in a right-click popup menu. The panel registers itself as a property-change listener on
 * its Contact, so name and state changes refresh the labels. For a ContactGroup, each action looks
 * in the shared collection from ContactGroup.getColContactGroupGUI() for a window whose group
 * equals this one, and creates and registers a new one when none is found. For a single contact,
 * the work runs on a new thread that first finds or creates a CallPanel through
 * testAndSetCallPanel, then uses the contact list held by the main frame. The panel also serves as
 * a list cell renderer by returning itself.
 */
package framecapture.gui;

import framecapture.Main;
import framecapture.modele.Contact;
import framecapture.modele.ContactGroup;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import tools.GlobalFunctions;

public class ContactGUI extends JPanel implements ListCellRenderer, PropertyChangeListener {

	/**
	 * Stays null only when the no-arg constructor is used; the null checks in initComponents,
	 * getStatusText and both updateContactStatus methods cover that case.
	 */
	private Contact cnt = null;
	private JCheckBox chkbSelect;
	private JLabel ipLbl;
	private JButton jButton1;
	private JButton jButton4;
	private JLabel lblLogoStatus;

	private JLabel lblStatTxt;
	private JLabel nameLbl;
	private JButton videoCallBtn;
	private JButton voiceCallBtn;

	/** Creates new form ContactGUI */
	public ContactGUI() {
		// With no contact, the labels keep their default empty text, no popup menu is installed
		// and no property listener is registered.
		initComponents();
		setOpaque(true);
	}

	public ContactGUI(Contact cnt) {
		this.cnt = cnt;
		// createPopup reads this.cnt to choose between the group items and the call items, so cnt
		// must be assigned before this call.
		setComponentPopupMenu(createPopup());
		try {
			// If building the widgets throws, removeAll drops any children already added and the
			// build runs once more; a second failure propagates to the caller.
			initComponents();
		} catch (Exception e) {
			removeAll();
			initComponents();
		}
		setOpaque(true);
		// The checkbox is never shown, but formMouseExited still reads its selected state to
		// decide whether to clear the highlight.
		chkbSelect.setVisible(false);

		// Registering here lets propertyChange refresh the labels whenever the contact's name,
		// surname, id or state changes.
		cnt.addPropertyChangeListener(this);

		// A group has no address or presence, so the address label shows a fixed marker and the
		// call buttons and both status widgets are hidden.
		if (this.cnt instanceof ContactGroup) {
			ipLbl.setText("GROUP");
			voiceCallBtn.setVisible(false);
			videoCallBtn.setVisible(false);
			lblStatTxt.setVisible(false);
			lblLogoStatus.setVisible(false);
		}

	}

	/**
	 * Builds a new menu on each call. Its items depend on whether cnt is a group, so the result is
	 * only right once cnt is set.
	 */
	public JPopupMenu createPopup() {
		JPopupMenu pop = new JPopupMenu("GUI");
		Button btn = new Button();
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

			}
		});

		ResourceBundle bundle = ResourceBundle.getBundle("framecapture/lang/idat");

		JMenuItem mni = new JMenuItem("Chat");
		mni.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/balloons-white.png")));
		mni.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chatAction();
			}
		});
		pop.add(mni);

		// A single contact gets voice and video call items; a group gets a leave-group item in
		// their place. The chat and send-files items are added in both cases.
		if (!(this.cnt instanceof framecapture.modele.ContactGroup)) {
			JMenuItem mn = new JMenuItem(bundle.getString("ContactList.callBtn.text"));
			mn.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/phone.png")));
			mn.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					voiceCall();
				}
			});
			pop.add(mn);

			JMenuItem mnv = new JMenuItem(bundle.getString("ContactList.callBtn2.text"));
			mnv.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/photography.png")));
			mnv.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					videoCall();
				}
			});
			pop.add(mnv);
		} else {
			JMenuItem mnv = new JMenuItem(GlobalFunctions.getAppBundle().getString("quitgroup"));			
			mnv.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// The dialog offers yes, no and cancel; YES_OPTION and OK_OPTION share the
					// same value, so only a yes answer leads to quitGroup.
					int i =JOptionPane.showConfirmDialog(ipLbl, GlobalFunctions.getAppBundle().getString("confirmquitgroup"));
					if(i==JOptionPane.YES_OPTION||i==JOptionPane.OK_OPTION){
						quitGroup();	
					}					
				}
			});
			
			pop.add(mnv);
		}

		// The menu text reuses the file button's tooltip key from the bundle.
		JMenuItem mnsend = new JMenuItem(bundle.getString("ContactGUI.jButton4.toolTipText"));
		mnsend.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/attachment.gif")));
		mnsend.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendFiles();
			}
		});
		pop.add(mnsend);

		return pop;

	}

	/**
	 * Creates every child widget, wires the listeners and lays them out; it runs from both
	 * constructors and again in the retry path.
	 */
	private void initComponents() {
		chkbSelect = new JCheckBox();
		nameLbl = new JLabel();
		ipLbl = new JLabel();
		lblLogoStatus = new JLabel();
		lblStatTxt = new JLabel();
		jButton1 = new JButton();
		voiceCallBtn = new JButton();
		videoCallBtn = new JButton();
		jButton4 = new JButton();

		chkbSelect.setBackground(new Color(255, 255, 255));
		chkbSelect.setFont(new Font("Tahoma", 0, 9));

		setBackground(new Color(255, 255, 255));
		setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, null, new Color(255, 0, 0)));
		setForeground(new Color(0, 0, 204));
		setDoubleBuffered(false);
		addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				formMouseClicked(evt);
			}

			@Override
			public void mouseEntered(java.awt.event.MouseEvent evt) {
				formMouseEntered(evt);
			}

			@Override
			public void mouseExited(java.awt.event.MouseEvent evt) {
				formMouseExited(evt);
			}
		});
		addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusGained(java.awt.event.FocusEvent evt) {
				formFocusGained(evt);
			}
		});
		addAncestorListener(new javax.swing.event.AncestorListener() {
			@Override
			public void ancestorAdded(javax.swing.event.AncestorEvent evt) {
			}

			@Override
			public void ancestorMoved(javax.swing.event.AncestorEvent evt) {
				formAncestorMoved(evt);
			}

			@Override
			public void ancestorRemoved(javax.swing.event.AncestorEvent evt) {
			}
		});

		// Each label setting that reads cnt is guarded, so the widgets can still be built with no
		// contact.
		if (cnt != null) {
			nameLbl.setFont(new Font("Tahoma", Font.BOLD, 11));
		}
		nameLbl.setForeground(new Color(0, 0, 153));
		if (cnt != null) {
			// Name and surname are joined with no separator here; updateContactStatus later
			// rewrites the label with a space between them.
			nameLbl.setText(cnt.getContactName() + cnt.getSurname());
		}

		if (cnt != null) {
			ipLbl.setFont(new Font("Tahoma", Font.PLAIN, 10));
		}

		ipLbl.setForeground(new Color(0, 0, 153));
		if (cnt != null) {
			ipLbl.setText(cnt.getIpAdresse());
		}

		lblLogoStatus.setFont(new Font("Tahoma", 0, 9));
		lblLogoStatus.setForeground(new Color(0, 0, 255));
		lblLogoStatus.setDoubleBuffered(true);
		lblLogoStatus.setVerticalTextPosition(SwingConstants.TOP);

		lblStatTxt.setBackground(new Color(255, 255, 255));
		lblStatTxt.setFont(new Font("Tahoma", 0, 10));
		lblStatTxt.setForeground(new Color(0, 0, 255));

		jButton1.setBackground(new Color(255, 253, 249));
		jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/framecapture/image/balloons-white.png"))); // NOI18N
		ResourceBundle bundle = ResourceBundle.getBundle("framecapture/lang/idat");
		jButton1.setText(bundle.getString("ContactGUI.jButton1.text")); // NOI18N
		jButton1.setToolTipText(bundle.getString("ContactGUI.jButton1.toolTipText")); // NOI18N
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		voiceCallBtn.setBackground(new Color(255, 253, 249));
		voiceCallBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/framecapture/image/phone.png"))); // NOI18N
		voiceCallBtn.setText(bundle.getString("ContactGUI.voiceCallBtn.text")); // NOI18N
		voiceCallBtn.setToolTipText(bundle.getString("ContactGUI.voiceCallBtn.toolTipText")); // NOI18N
		voiceCallBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				voiceCallBtnActionPerformed(evt);
			}
		});

		videoCallBtn.setBackground(new Color(255, 253, 249));
		videoCallBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/framecapture/image/photography.png"))); // NOI18N
		videoCallBtn.setText(bundle.getString("ContactGUI.videoCallBtn.text")); // NOI18N
		videoCallBtn.setToolTipText(bundle.getString("ContactGUI.videoCallBtn.toolTipText")); // NOI18N
		videoCallBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				videoCallBtnActionPerformed(evt);
			}
		});

		jButton4.setBackground(new Color(255, 255, 255));
		jButton4.setIcon(new javax.swing.ImageIcon(getClass().getResource("/framecapture/image/attachment.gif"))); // NOI18N
		jButton4.setText(bundle.getString("ContactGUI.jButton4.text")); // NOI18N
		jButton4.setToolTipText(bundle.getString("ContactGUI.jButton4.toolTipText")); // NOI18N
		jButton4.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton4ActionPerformed(evt);
			}
		});

		// The horizontal layout puts the status icon (17 wide) and status text in one column, with
		// name and address in a second column beside it. A separate row holds the four buttons at
		// preferred widths of 34, 32, 38 and 37.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap()
						.addGroup(
								layout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblStatTxt, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(lblLogoStatus, GroupLayout.PREFERRED_SIZE, 17,
												GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(ipLbl)
								.addComponent(nameLbl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGroup(layout.createSequentialGroup().addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 34,
								GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(voiceCallBtn,
										GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(videoCallBtn,
										GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(jButton4,
										GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// Vertically, the icon sits level with the name and the status text (13 high) sits level
		// with the address. A stretchable gap pushes the button row to the bottom, with the
		// buttons sharing one height.
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup()
				.addGroup(layout
						.createParallelGroup(Alignment.TRAILING, false).addComponent(lblLogoStatus,
								Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(nameLbl, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE))
				.addPreferredGap(ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblStatTxt, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 13,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(ipLbl))
				.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(layout
						.createParallelGroup(Alignment.LEADING, false).addComponent(videoCallBtn, Alignment.TRAILING,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jButton4, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addComponent(jButton1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addComponent(voiceCallBtn, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
	}

	/**
	 * Hovering highlights the row and re-reads the contact state, so the status shown is current
	 * when the user points at it.
	 */
	private void formMouseEntered(java.awt.event.MouseEvent evt) {
		setBackground(Color.lightGray);
		updateContactStatus();
	}

	/**
	 * The highlight stays while the hidden checkbox is selected.
	 */
	private void formMouseExited(java.awt.event.MouseEvent evt) {
		if (!chkbSelect.isSelected()) {
			setBackground(Color.WHITE);
		}
	}

	private void formFocusGained(java.awt.event.FocusEvent evt) {
		updateContactStatus();
	}

	private void formAncestorMoved(javax.swing.event.AncestorEvent evt) {
		updateContactStatus();
	}

	/**
	 * Only an exact count of two opens the chat; single clicks and triple clicks do nothing here.
	 */
	private void formMouseClicked(java.awt.event.MouseEvent evt) {
		if (evt.getClickCount() == 2) {
			chatAction();
		}
	}

	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
		chatAction();
	}

	private void voiceCallBtnActionPerformed(java.awt.event.ActionEvent evt) {
		voiceCall();
	}

	private void videoCallBtnActionPerformed(java.awt.event.ActionEvent evt) {
		videoCall();
	}

	private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {
		sendFiles();
	}

	public Contact getCnt() {
		return cnt;
	}

	/**
	 * Maps the contact state to localized text; any state other than the four known ones falls
	 * back to the offline text. Returns "" when there is no contact.
	 */
	public String getStatusText() {
		if (cnt != null) {
			ResourceBundle bundle = ResourceBundle.getBundle("framecapture/lang/idat");
			int st = cnt.getState();
			return st == Contact.OFFLINE ? bundle.getString("stathorligne")
					: (st == Contact.AVAILABLE ? bundle.getString("statEnligne")
							: (st == Contact.OCCUPIED ? bundle.getString("statOccupe")
									: (st == Contact.AWAY ? bundle.getString("stateabsent")
											: bundle.getString("stathorligne"))));
		}
		return "";
	}

	/**
	 * Reads the state from the contact itself, unlike the int overload, which takes it from the
	 * caller. It does nothing for groups or when there is no contact.
	 */
	public synchronized void updateContactStatus() {
		if (cnt != null && !(this.cnt instanceof framecapture.modele.ContactGroup)) {
			ResourceBundle bundle = ResourceBundle.getBundle("framecapture/lang/idat");

			int st = cnt.getState();
			getLblStatTxt()
					.setText(st == Contact.OFFLINE ? bundle.getString("stathorligne")
							: (st == Contact.AVAILABLE ? bundle.getString("statEnligne")
									: (st == Contact.OCCUPIED ? bundle.getString("statOccupe")
											: (st == Contact.AWAY ? bundle.getString("stateabsent")
													: bundle.getString("stathorligne")))));

			if (st == Contact.OCCUPIED) {

				getLblLogoStatus()
						.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/status_busy.png")));
			} else if (st == Contact.AVAILABLE) {
				// Only the available state tries to attach an existing call panel, so a contact
				// coming online picks up a panel already open for its address.
				defineCallPanel();
				getLblLogoStatus()
						.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/status_online.png")));
			} else if (st == Contact.OFFLINE) {
				getLblLogoStatus()
						.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/status_offline.png")));
			} else if (st == Contact.AWAY) {
				getLblLogoStatus()
						.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/status_away.png")));
			} else {
				getLblLogoStatus()
						.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/status_offline.png")));
			}

			nameLbl.setText(cnt.getContactName() + " " + cnt.getSurname());

			// Passes the refresh on so an open call window shows the same state.
			if (cnt.getCallPanel() != null) {
				cnt.getCallPanel().updateContactStatus();
			}

			repaint();
			doLayout();
			repaint();
			doLayout();
			repaint();
			repaint();

			updateUI();
			updateUI();
			updateUI();
			updateUI();

		}
	}

	/**
	 * Used for state-change events, where st is the new value carried by the event. It can differ
	 * from what cnt.getState() returned before the change was applied.
	 */
	public void updateContactStatus(int st) {
		if (cnt != null && !(this.cnt instanceof framecapture.modele.ContactGroup)) {

			ResourceBundle bundle = ResourceBundle.getBundle("framecapture/lang/idat");

			getLblStatTxt()
					.setText(st == Contact.OFFLINE ? bundle.getString("stathorligne")
							: (st == Contact.AVAILABLE ? bundle.getString("statEnligne")
									: (st == Contact.OCCUPIED ? bundle.getString("statOccupe")
											: (st == Contact.AWAY ? bundle.getString("stateabsent")
													: bundle.getString("stathorligne")))));

			if (st == Contact.OCCUPIED) {

				getLblLogoStatus()
						.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/status_busy.png")));
			} else if (st == Contact.AVAILABLE) {
				defineCallPanel();
				getLblLogoStatus()
						.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/status_online.png")));
			} else if (st == Contact.OFFLINE) {
				getLblLogoStatus()
						.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/status_offline.png")));
			} else if (st == Contact.AWAY) {
				getLblLogoStatus()
						.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/status_away.png")));
			} else {
				getLblLogoStatus()
						.setIcon(new ImageIcon(getClass().getResource("/framecapture/image/status_offline.png")));
			}

			nameLbl.setText(cnt.getContactName() + " " + cnt.getSurname());

			if (cnt.getCallPanel() != null) {
				cnt.getCallPanel().updateContactStatus();
			}

			repaint();
			doLayout();
			repaint();
			doLayout();
			repaint();
			try {
				updateUI();
				updateUI();
			} catch (Exception e) {

			}

		} else if (cnt != null && cnt instanceof ContactGroup) {
			// For a group, the status icon label gets text instead of an icon; that label is
			// hidden for groups built through the Contact constructor.
			getLblLogoStatus().setText("Group:");
		}

	}

	/**
	 * Sends the fixed leave marker through the group window's controller. The window is reused if
	 * one is registered for this group; otherwise one is created on a new thread.
	 */
	public void quitGroup() {

		GlobalFunctions.p("quit group actionned");
		if (this.cnt instanceof ContactGroup) {
			ContactGroup cntG = (ContactGroup) cnt;
			if (cntG != null) {
				boolean cntGrpGuiExists = false;

				for (ContactGroupGUI cntGUI : framecapture.modele.ContactGroup.getColContactGroupGUI()) {

					if (cntGUI != null) {
						// Groups are matched with equals against the controller's group, and the
						// loop stops at the first match.
						if (cntGUI != null && cntGUI.getCgc() != null && cntG.equals(cntGUI.getCgc().getCntGrp())) {
							cntGUI.setVisible(true);
							cntGUI.getCgc().sendText("<!--|*-quit-*|-->");
							GlobalFunctions.p("found-");
							cntGrpGuiExists = true;
							break;
						}
					}
				}

				if (!cntGrpGuiExists) {
					// Creating, registering and sending run on a separate named thread, so this
					// method returns before the new window exists.
					Thread th = new Thread("Creating contactgroupgui") {
						@Override
						public void run() {
							super.run();
							ContactGroupGUI cgGUI = new ContactGroupGUI((ContactGroup) cnt);
							ContactGroup.getColContactGroupGUI().add(cgGUI);
							cgGUI.getCgc().sendText("<!--|*-quit-*|-->");
							GlobalFunctions.p("not found now created");
						}
					};
					th.start();
				}
			}
		}

		GlobalFunctions.p("quit group actionfinishe");
	}

	/**
	 * For a group, this shows the matching group window or creates one. For a single contact, a
	 * worker thread either shows the existing call window or starts a new session through the
	 * contact list.
	 */
	public void chatAction() {
		GlobalFunctions.p("chat actionned");
		if (this.cnt instanceof ContactGroup) {
			ContactGroup cntG = (ContactGroup) cnt;
			if (cntG != null) {
				boolean cntGrpGuiExists = false;

				for (ContactGroupGUI cntGUI : framecapture.modele.ContactGroup.getColContactGroupGUI()) {

					if (cntGUI != null) {
						if (cntGUI != null && cntGUI.getCgc() != null && cntG.equals(cntGUI.getCgc().getCntGrp())) {
							cntGUI.setVisible(true);
							// Both the group panel and its frame are made visible, so a window
							// that was hidden comes back.
							cntGUI.getThisFrame().setVisible(true);
							GlobalFunctions.p("found-");
							cntGrpGuiExists = true;
							break;
						}
					}

				}

				if (!cntGrpGuiExists) {
					Thread th = new Thread("Creating contactgroupgui") {
						@Override
						public void run() {
							super.run();
							ContactGroupGUI cgGUI = new ContactGroupGUI((ContactGroup) cnt);
							ContactGroup.getColContactGroupGUI().add(cgGUI);
							cgGUI.getThisFrame().setVisible(true);
							GlobalFunctions.p("not found now created");
						}
					};
					th.start();
				}

			}
		} else {
			Thread th = new Thread() {
				@Override
				public void run() {
					// Runs first so that a panel already open for this address is reused rather
					// than a second session being started.
					testAndSetCallPanel();
					if (cnt.getCallPanel() == null) {
						// Both media flags are cleared before call, so the session opens without
						// audio or video.
						Main.getPrinframe().getCl().setAudioCall(false);
						Main.getPrinframe().getCl().setVideoCall(false);
						Main.getPrinframe().getCl().call(cnt, false, false, true);
					} else {
						cnt.getCallPanel().getFcFrame().setVisible(true);

					}
				}
			};
			th.start();
		}
		GlobalFunctions.p("chat actionfinishe");
	}

	/**
	 * Scans the global call-panel list for a panel whose contact has the same IP address as this
	 * contact. There is no break, so if several panels match, the last one in iteration order is
	 * kept. Example: with panels for addresses A, B and A, contact A ends up with the third panel.
	 */
	public synchronized void defineCallPanel() {
		GlobalFunctions.p("define call panel called");
		// Skips the scan if a panel is already set, if the main frame is not yet available, or for
		// groups.
		if (cnt.getCallPanel() == null && Main.getPrinframe() != null
				&& !(this.cnt instanceof framecapture.modele.ContactGroup)) {
			if (ContactList.getColCallPanel().size() > 0) {

				GlobalFunctions.p("testing");
				for (CallPanel cp : ContactList.getColCallPanel()) {
					if (cp != null) {
						GlobalFunctions.p("checking callpanels");
						if (cp.getContactToCal().getIpAdresse().equals(cnt.getIpAdresse())) {
							cnt.setCallPanel_(cp);
						}
					}
				}
			}

		}

		GlobalFunctions.p("define call panel finished");
	}

	/**
	 * Makes sure a single contact has a call panel: first by lookup, then by running a Call and
	 * looking up again. Any exception is printed and swallowed, so callers must still check
	 * getCallPanel for null.
	 */
	public void testAndSetCallPanel() {
		try {
			if (!(this.cnt instanceof framecapture.modele.ContactGroup)) {

				defineCallPanel();

				if (cnt.getCallPanel() == null && !(this.cnt instanceof framecapture.modele.ContactGroup)) {
					GlobalFunctions.p("creating call");
					Call call = new Call(cnt, true, false, false, Main.getPrinframe().getCl());
					// run() executes on the calling thread, which for every caller in this class
					// is the worker thread it started, so the rescan below sees whatever panel the
					// Call registered.
					call.run();
					GlobalFunctions.p("call created");
					if (cnt.getCallPanel() == null) {
						// Repeats the address match from defineCallPanel, here without its
						// main-frame check.
						for (CallPanel cp : ContactList.getColCallPanel()) {
							if (cp != null) {
								GlobalFunctions.p("checking callpanels");
								if (cp.getContactToCal().getIpAdresse().equals(cnt.getIpAdresse())) {
									cnt.setCallPanel_(cp);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Groups are ignored. The flags on the shared contact list are set just before call(cnt,
	 * true), and both steps happen on the worker thread after the panel lookup.
	 */
	public synchronized void voiceCall() {
		if (!(this.cnt instanceof framecapture.modele.ContactGroup)) {
			Thread th = new Thread() {
				@Override
				public void run() {
					testAndSetCallPanel();
					Main.getPrinframe().getCl().setAudioCall(true);
					Main.getPrinframe().getCl().setVideoCall(false);
					Main.getPrinframe().getCl().call(cnt, true);
				}
			};
			th.start();
		}

	}

	/**
	 * Same sequence as voiceCall, but with the video flag on as well.
	 */
	public synchronized void videoCall() {
		if (!(this.cnt instanceof framecapture.modele.ContactGroup)) {
			Thread th = new Thread() {
				@Override
				public void run() {

					testAndSetCallPanel();
					GlobalFunctions.p("setting audio and video");
					Main.getPrinframe().getCl().setAudioCall(true);
					Main.getPrinframe().getCl().setVideoCall(true);
					GlobalFunctions.p("lunching call");
					Main.getPrinframe().getCl().call(cnt, true);
					GlobalFunctions.p("call lunched");
				}
			};
			th.start();
		}
	}

	/**
	 * For a group, the file picker opens in the group window's controller, and a window is created
	 * first if none matches. For a single contact, the picker opens in the call panel, and nothing
	 * happens if no panel could be found or created.
	 */
	public synchronized void sendFiles() {
		if (this.cnt instanceof ContactGroup) {
			ContactGroup cntG = (ContactGroup) cnt;

			if (cntG != null) {
				boolean cntGrpGuiExists = false;

				for (ContactGroupGUI cntGUI : framecapture.modele.ContactGroup.getColContactGroupGUI()) {

					if (cntGUI != null && cntGUI.getCgc() != null && cntG.equals(cntGUI.getCgc().getCntGrp())) {
						cntGUI.setVisible(true);
						cntGrpGuiExists = true;
						cntGUI.getThisFrame().setVisible(true);
						cntGUI.getCgc().selectAndSendFiles();
						break;
					}

				}

				if (!cntGrpGuiExists) {
					Thread th = new Thread("Creating contactgroupgui") {
						@Override
						public void run() {
							super.run();
							ContactGroupGUI cgGUI = new ContactGroupGUI((ContactGroup) cnt);
							ContactGroup.getColContactGroupGUI().add(cgGUI);
							cgGUI.getThisFrame().setVisible(true);
							cgGUI.getCgc().selectAndSendFiles();

						}
					};
					th.start();
				}

			}
		} else {
			Thread th = new Thread() {
				@Override
				public void run() {
					testAndSetCallPanel();
					if (cnt.getCallPanel() != null) {
						cnt.getCallPanel().selectAndSendFile();
					}
				}
			};
			th.start();
		}
	}

	@Override
	public String toString() {
		// Returns the name label text with two trailing spaces.
		return nameLbl.getText() + "  ";
	}

	/**
	 * Replaces the contact without moving the property-change listener or rebuilding the labels
	 * and popup, which still reflect the earlier contact.
	 */
	public void setCnt(Contact cnt) {
		this.cnt = cnt;
	}

	public JCheckBox getChkbSelect() {
		return chkbSelect;
	}

	/**
	 * Every cell is drawn with this same panel; only the name text is copied from value, and only
	 * when value is a ContactGUI. Selection and focus are ignored, and the other labels keep this
	 * instance's values. Example: a list of panels for X and Y draws both cells with this panel's
	 * status and address, each with its own name.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {

		if (value != null && value instanceof ContactGUI) {
			getNameLbl().setText(((ContactGUI) value).getNameLbl().getText());
		}

		return this;
	}

	public JLabel getIpLbl() {
		return ipLbl;
	}

	public JLabel getLblLogoStatus() {
		return lblLogoStatus;
	}

	public JLabel getLblStatTxt() {
		return lblStatTxt;
	}

	public JLabel getNameLbl() {
		return nameLbl;
	}

	/**
	 * A name, surname or id change triggers a full refresh from the contact. A state change is
	 * parsed from the event's new value through toString, so a null value or non-numeric text
	 * throws instead of updating.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals(Contact.PROP_NAME) || evt.getPropertyName().equals(Contact.PROP_SURNAME)) {
			updateContactStatus();
		} else if (evt.getPropertyName().equals(Contact.PROP_UNIQUEID)) {
			updateContactStatus();
		} else if (evt.getPropertyName().equals(Contact.PROP_STATE)) {
			updateContactStatus(Integer.parseInt(evt.getNewValue().toString()));
		}

	}
}
