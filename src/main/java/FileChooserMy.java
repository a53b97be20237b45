/*
 * A file chooser that checks the chosen file against save or open mode before approving it. It may
 * append the filter's first extension, asks before overwriting in save mode, and refuses missing
 * files in open mode. Every dialog it creates passes through Util.noIcon.
 */
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Window;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileChooserMy extends JFileChooser {
	boolean saveMode;
	
    public FileChooserMy(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    public FileChooserMy() {
    }
    
    public int showDialog(String buttonText, boolean svmd, Window relWind){
    	// Must be set before the dialog opens, because approveSelection reads it when the user
    	// confirms.
    	saveMode=svmd;
    	return super.showDialog(relWind, buttonText); 
    }
    
    public int showDialog(String buttonText, boolean svmd){
    	return showDialog(buttonText, svmd, null);
    }

    @Override
    public void approveSelection(){
    	File fl= getSelectedFile();
    	String defExt="";
        FileNameExtensionFilter ff=getFileFilter() instanceof FileNameExtensionFilter?(FileNameExtensionFilter)getFileFilter():null;
        if (ff!=null){
        	String[] extArray=ff.getExtensions();
        	if (extArray.length>0) defExt=extArray[0];
        }
        if (!defExt.equals("")){
        	String filename = fl.getName();
        	// lastIndexOf gives -1 when there is no dot, so dotPos is 0 and the extension is
        	// added. Example: with filter txt, the name game becomes game.txt, while game.v1 stays
        	// as it is.
        	int dotPos = filename.lastIndexOf(".")+1;
        	if (dotPos<=0) fl=new File(fl.getPath()+"."+defExt);
        }
        if (saveMode && fl.isFile()){
        	Object[] mesArg = {fl.getPath()};
        	// Returning without calling super keeps the dialog open for another choice.
        	if (!Util.winQuest(new MessageFormat(Evolution.messages.getString("uiFileExists")).format(mesArg))) return;
        }
        if (!saveMode && !fl.isFile()){
        	Object[] mesArg = {fl.getPath()};
        	JOptionPane.showMessageDialog(null, new MessageFormat(Evolution.messages.getString("uiFileNotExists")).format(mesArg), "",
        		JOptionPane.ERROR_MESSAGE);
        	return;
        }
        setSelectedFile(fl);
    	super.approveSelection();
    }
    
    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
      JDialog dialog = super.createDialog(parent);
      Util.noIcon(dialog);
      return dialog;
    }
}
