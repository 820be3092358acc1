/*
 * Lets the user pick a color. A bordered label shows the current color as its background, and the
 * button beside it opens a Swing color dialog. The label background is the only place the color is
 * stored, so setColor, getColor and the dialog all read or write it.
 */
package com.taldatec.common;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class ColorChooser extends JPanel {
  JLabel colorLabel = new JLabel();
  JButton chooser = new JButton();
  private String title;
  Border border1;
  GridBagLayout gridBagLayout1 = new GridBagLayout();

  public ColorChooser() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
    colorLabel.setBorder(border1);
    // The label must be opaque for its background, and so the color, to be painted. The run of
    // spaces gives the otherwise empty label its width.
    colorLabel.setOpaque(true);
    colorLabel.setText("                ");
    this.setLayout(gridBagLayout1);
    chooser.setText("Choose...");
    chooser.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
        chooser_actionPerformed(e);
      }
    });
    // Zero weights and fill NONE keep both components at their preferred size, with the swatch on
    // the left and a 10-pixel gap before the button.
    this.add(colorLabel,        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    this.add(chooser,      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
  }

  public void setColor(Color c) {
    colorLabel.setBackground(c);
  }

  public Color getColor() {
    return colorLabel.getBackground();
  }

  void chooser_actionPerformed(ActionEvent e) {
    // The dialog title is null until setTitle is called, and the dialog starts from the chosen
    // color.
    Color bgColor =
      JColorChooser.showDialog(this, title, getColor());
    // A null result means the dialog was cancelled, so the previous color stays.
    if (bgColor != null)
      colorLabel.setBackground(bgColor);
  }

  public void setTitle(String newTitle) {
    this.title = newTitle;
  }

  public String getTitle() {
    return title;
  }

  /**
   * The button and swatch are toggled as well, because disabling a Swing container does not
   * disable its children.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    chooser.setEnabled(enabled);
    colorLabel.setEnabled(enabled);
  }
}
