package framecapture.gui.mycomponent;

import framecapture.ChatMessageManager;
import framecapture.gui.CallPanel;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeSupport;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import tools.GlobalFunctions;

/**
 *
 *  Panel that allow to type chat message and show chat history
 */
public class ChatEditor extends javax.swing.JPanel {
    //field name
    public final static String TEXT_ADD = "TEXT_ADD";
    public final static String MORE_HIST = "MORE_HISTORY";

    private HTMLEditorKit kit = new HTMLEditorKit();
    private HTMLDocument doc = new HTMLDocument();
    private HTMLEditorKit screenkit = new HTMLEditorKit();
    private HTMLDocument screendoc = new HTMLDocument();

    private final PropertyChangeSupport myChangeSupport = new PropertyChangeSupport(this);

    public void addMyPropertyChangeListener(
            String property, PropertyChangeListener listener) {
        myChangeSupport.addPropertyChangeListener(property, listener);
    }

    public void removeMyPropertyChangeListener(
            PropertyChangeListener listener) {
        myChangeSupport.removePropertyChangeListener(listener);
    }
    private final VetoableChangeSupport myVetoableChangeSupport = new VetoableChangeSupport(this);

    /** Creates new form ChatEditor */
    public ChatEditor() {
        initComponents();
        initialiseChatField();
    }

    public void initialiseChatField() {
        getKit().createDefaultDocument();
        getTypingBox().setEditorKit(getKit());
        
        setDoc((HTMLDocument) getKit().createDefaultDocument());
        getTypingBox().setDocument(getDoc());
        getScreenkit().createDefaultDocument();
        getEditorScreen().setEditorKit(getScreenkit());
        getEditorScreen().setDocument(getScreendoc());

        //for hyper link visiting 
        editorScreen.addHyperlinkListener(new HyperlinkListener() {

            public void hyperlinkUpdate(HyperlinkEvent e) {
                HyperlinkEvent.EventType eventType = e.getEventType();
                if (eventType == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                    try {
                        String osname = System.getProperties().getProperty("os.name");
                        //the link is one argument of the command, never parsed as a command line
                        if (osname.contains("Windows") || osname.contains("windows")) {
                            String[] path = {"cmd.exe", "/c", e.getURL().toString().replaceFirst("file:/", "")};
                            try {
                                Runtime.getRuntime().exec(path);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                try {
                                    Runtime.getRuntime().exec(new String[]{"cmd.exe", "/c", "start", e.getURL().toString().replaceFirst("file:/", "")});
                                } catch (Exception ei) {
                                    ei.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                Runtime.getRuntime().exec(new String[]{e.getURL().toString().replaceFirst("file:/", "")});
                            } catch (IOException ex) {
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        typingBox = new javax.swing.JEditorPane();
        jPanel1 = new javax.swing.JPanel();
        jButton4 = new javax.swing.JButton();
        fonts = new javax.swing.JSpinner();
        UnderlineButton = new javax.swing.JButton();
        BoldButton = new javax.swing.JButton();
        ItalicButton = new javax.swing.JButton();
        btnHist = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        editorScreen = new javax.swing.JEditorPane();
        jButton1 = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));

        jScrollPane1.setPreferredSize(new java.awt.Dimension(100, 100));

        typingBox.setMinimumSize(new java.awt.Dimension(70, 50));
        typingBox.setPreferredSize(new java.awt.Dimension(100, 100));
        typingBox.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                typingBoxKeyReleased(evt);
            }
        });
        jScrollPane1.setViewportView(typingBox);

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));

        jButton4.setIcon(new javax.swing.ImageIcon(getClass().getResource("/framecapture/image/color.png"))); // NOI18N
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        fonts.setModel(new javax.swing.SpinnerNumberModel(1, 1, 7, 1));
        fonts.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                fontsStateChanged(evt);
            }
        });

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("framecapture/lang/idat"); // NOI18N
        UnderlineButton.setText(bundle.getString("ChatEditor.UnderlineButton.text")); // NOI18N
        UnderlineButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                UnderlineButtonActionPerformed(evt);
            }
        });

        BoldButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        BoldButton.setText(bundle.getString("ChatEditor.BoldButton.text")); // NOI18N
        BoldButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                BoldButtonActionPerformed(evt);
            }
        });

        ItalicButton.setFont(new java.awt.Font("Tahoma", 2, 11));
        ItalicButton.setText(bundle.getString("ChatEditor.ItalicButton.text")); // NOI18N
        ItalicButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ItalicButtonActionPerformed(evt);
            }
        });

        btnHist.setText(bundle.getString("ChatEditor.btnHist.text")); // NOI18N
        btnHist.setToolTipText(bundle.getString("ChatEditor.btnHist.toolTipText")); // NOI18N
        btnHist.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnHistActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(btnHist)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(BoldButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ItalicButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(UnderlineButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton4, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fonts, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(77, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(fonts)
                            .addComponent(BoldButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(ItalicButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(btnHist))
                            .addComponent(jButton4, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(UnderlineButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        jScrollPane2.setPreferredSize(new java.awt.Dimension(100, 100));

        editorScreen.setEditable(false);
        jScrollPane2.setViewportView(editorScreen);

        jButton1.setText(bundle.getString("ChatEditor.jButton1.text")); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE))
            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 136, Short.MAX_VALUE)
                .addGap(11, 11, 11)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void typingBoxKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_typingBoxKeyReleased
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            try {
                addTextToScreen();
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.getLogger(ChatEditor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }//GEN-LAST:event_typingBoxKeyReleased

    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
        putCharColor();
    }//GEN-LAST:event_jButton4ActionPerformed

    private void fontsStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_fontsStateChanged
        changeCharSize();
    }//GEN-LAST:event_fontsStateChanged

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        try {
            addTextToScreen();
        } catch (Exception ex) {
            Logger.getLogger(ChatEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jButton1ActionPerformed

    private void BoldButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_BoldButtonActionPerformed
        putSelectedtextInBold();
    }//GEN-LAST:event_BoldButtonActionPerformed

    private void ItalicButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ItalicButtonActionPerformed
        putSelectedtextInItalic();

    }//GEN-LAST:event_ItalicButtonActionPerformed

    private void UnderlineButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_UnderlineButtonActionPerformed
        putSelectedtextUndelined();
        
    }//GEN-LAST:event_UnderlineButtonActionPerformed

    private void btnHistActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnHistActionPerformed
        histBtnTouch();
    }//GEN-LAST:event_btnHistActionPerformed

    public void histBtnTouch() {
        for (PropertyChangeListener ps : myChangeSupport.getPropertyChangeListeners()) {
            if (ps != null) {
                GlobalFunctions.p(ps.toString() + " - ");
                ps.propertyChange(new PropertyChangeEvent(this, ChatEditor.MORE_HIST, "1", "1"));
            }
        }
    }

    public void addTextToScreen() throws PropertyVetoException, BadLocationException {
        if (!typingBox.getText(0, typingBox.getDocument().getLength()).trim().isEmpty()) {
            String txt = getTypingBox().getText();
            myVetoableChangeSupport.fireVetoableChange(TEXT_ADD, txt, txt);

            try {
                getScreenkit().insertHTML(getScreendoc(), getScreendoc().getLength(), getTypingBox().getText().replace("<body>",
                        "<body ><p><br/></p><p style='" + ChatMessageManager.CHAT_MESSAGE_SEND_STYLE + "'><font color='blue' > <b>" + GlobalFunctions.getAppBundle().getString("ME") + " " + GlobalFunctions.getAppBundle().getString("at") + " " + CallPanel.createTimeStyle(new Date()) + ":</b></font></p>").replaceFirst("<p style=\"margin-top: 0\">", "<p style='margin-top: 0;'>"), 0, 0, null);
                GlobalFunctions.p("sent texte " + getTypingBox().getText());

                getTypingBox().setText("");
                for (PropertyChangeListener ps : myChangeSupport.getPropertyChangeListeners(TEXT_ADD)) {
                    if (ps != null) {
                        GlobalFunctions.p(ps.toString() + " - ");
                        ps.propertyChange(new PropertyChangeEvent(this, TEXT_ADD, txt, txt));
                    }
                }
                
                jScrollPane2.getVerticalScrollBar().setValue(jScrollPane2.getVerticalScrollBar().getMaximum() - 1);
                myChangeSupport.firePropertyChange(TEXT_ADD, txt, txt);
            } catch (BadLocationException ex) {
                ex.printStackTrace();
                Logger.getLogger(ChatEditor.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                ex.printStackTrace();
                Logger.getLogger(ChatEditor.class.getName()).log(Level.SEVERE, null, ex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 
     * @param txt: the text to be added
     * @param firePropertyChange: should the listener be notified
     * @throws PropertyVetoException
     */
    public void addTextToScreenFromAnother(String txt, boolean firePropertyChange) throws PropertyVetoException {

        try {
            getScreenkit().insertHTML(getScreendoc(), getScreendoc().getLength(), txt, 0, 0, null);
            GlobalFunctions.p("sent texte " + getTypingBox().getText());

            if (firePropertyChange) {
                myChangeSupport.firePropertyChange(TEXT_ADD, null, txt);
            }
            jScrollPane2.getVerticalScrollBar().setValue(jScrollPane2.getVerticalScrollBar().getMaximum());
            editorScreen.setCaretPosition(editorScreen.getDocument().getLength());
        } catch (BadLocationException ex) {
            Logger.getLogger(ChatEditor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ChatEditor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertTagToTypingBox(String startTag, String endTag) {
        int selStart = getTypingBox().getSelectionStart();
        int selEnd = getTypingBox().getSelectionEnd();

        if (selStart == selEnd) {
            getTypingBox().setSelectionStart(getDoc().getLength());
        }
        try {
            String localStartTag = startTag;
            String localEndTag = endTag;

            if (startTag.contains("font")) {
                localStartTag += startTag;
                localEndTag = endTag + localEndTag;

            }
            if (startTag.contains("color")) {
                localStartTag += startTag;
                localEndTag = endTag + localEndTag;

            }
            String selText = getTypingBox().getSelectedText();
            if (selText == null || selText.equals("null")) {
                selText = "\u0001";
            }
            getKit().insertHTML(getDoc(), getTypingBox().getSelectionStart(), "<span>" + localStartTag + selText + localEndTag + "</span>", 0, 0,
                    HTML.Tag.SPAN);

            getTypingBox().replaceSelection("");

        } catch (BadLocationException ex) {
            Logger.getLogger(ChatEditor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ChatEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
        getTypingBox().setSelectionStart(selStart);
        getTypingBox().setSelectionEnd(selEnd);
    }

    public Style creatStyle() {
        StyleContext st = new StyleContext();
        Style st1 = st.getStyle("default");
        if (getBoldButton().isSelected()) {
            StyleConstants.setBold(st1, true);
        }

        if (getUnderlineButton().isSelected()) {
            StyleConstants.setUnderline(st1, true);
        }

        if (getItalicButton().isSelected()) {
            StyleConstants.setItalic(st1, true);
        }
        StyleConstants.setFontSize(st1, Integer.parseInt(getFonts().getValue().toString()));

        if (getCol() != null) {
            StyleConstants.setForeground(st1, getCol());
        }
        return st1;
    }

    public void addTagToSelection(String tagBegin, String tagEnd) {
        if (getTypingBox().getSelectionEnd() > 0 && getTypingBox().getSelectedText() != null) {
            String actualValue = "";
            try {
                String val = getTypingBox().getSelectedText();
                String newValue = tagBegin + val + tagEnd;

                int start = getTypingBox().getSelectionStart();
                int end = getTypingBox().getSelectionEnd();
                actualValue = getTypingBox().getText(0, getTypingBox().getSelectionEnd());
                String fieldEnd = "" + actualValue.substring(end, actualValue.length());
                try {
                    getDoc().setCharacterAttributes(getTypingBox().getSelectionStart(), getTypingBox().getSelectionEnd(), creatStyle(), true);
                    getKit().insertHTML(getDoc(), start, "<b>iiio</b>", 0, 0, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.getLogger(ChatEditor.class.getName()).log(Level.SEVERE, null, ex);
                }
               
            } catch (BadLocationException ex) {
                ex.printStackTrace();
                Logger.getLogger(ChatEditor.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    public void putSelectedtextInBold() {
        insertTagToTypingBox("<b>", "</b>");
    }

    public void putSelectedtextInItalic() {
        insertTagToTypingBox("<i>", "</i>");
    }

    public void putSelectedtextUndelined() {
        insertTagToTypingBox("<u>", "</u>");
    }

    public void changeCharSize() {
        insertTagToTypingBox("<font size='" + getFonts().getValue() + "'>", "</font>");
    }
    private Color col = null;

    public void putCharColor() {
        setCol(JColorChooser.showDialog(this, "Couleur du text", Color.yellow));
        if (getCol() != null) {
            GlobalFunctions.p("color : " + getCol().toString() + " cc" + getCol().getColorSpace().toString() + " ee " + getCol().getGreen());
            // two hex digits per channel so the colour code is always six digits long
            String str = String.format("%02x%02x%02x", getCol().getRed(), getCol().getGreen(), getCol().getBlue());
            insertTagToTypingBox("<font color='#" + str + "'>", "</font>");
        }

    }

    public HTMLEditorKit getKit() {
        return kit;
    }

    public void setKit(HTMLEditorKit kit) {
        this.kit = kit;
    }

    public HTMLDocument getDoc() {
        return doc;
    }

    public void setDoc(HTMLDocument doc) {
        this.doc = doc;
    }

    public HTMLEditorKit getScreenkit() {
        return screenkit;
    }

    public void setScreenkit(HTMLEditorKit screenkit) {
        this.screenkit = screenkit;
    }

    public HTMLDocument getScreendoc() {
        return screendoc;
    }

    public void setScreendoc(HTMLDocument screendoc) {
        this.screendoc = screendoc;
    }

    public JEditorPane getEditorScreen() {
        return editorScreen;
    }

    public void setEditorScreen(JEditorPane editorScreen) {
        this.editorScreen = editorScreen;
    }

    public JEditorPane getTypingBox() {
        return typingBox;
    }

    public void setTypingBox(JEditorPane typingBox) {
        this.typingBox = typingBox;
    }

    public static void main(String[] args) {
        JFrame jf = new JFrame();
        jf.getContentPane().add(new ChatEditor());
        jf.show();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton BoldButton;
    private javax.swing.JButton ItalicButton;
    private javax.swing.JButton UnderlineButton;
    private javax.swing.JButton btnHist;
    private javax.swing.JEditorPane editorScreen;
    private javax.swing.JSpinner fonts;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JEditorPane typingBox;
    // End of variables declaration//GEN-END:variables

	public JButton getBoldButton() {
		return BoldButton;
	}

	public JButton getItalicButton() {
		return ItalicButton;
	}

	public JButton getUnderlineButton() {
		return UnderlineButton;
	}

	public Color getCol() {
		return col;
	}

	public void setCol(Color col) {
		this.col = col;
	}

	public JSpinner getFonts() {
		return fonts;
	}


	public JScrollPane getjScrollPane1() {
		return jScrollPane1;
	}

	public JButton getBtnHist() {
		return btnHist;
	}
}
