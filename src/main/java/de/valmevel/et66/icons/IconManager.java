package de.valmevel.et66.icons;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * This class handles the access to the icons used by TestLabel.<br>
 */
public class IconManager {
	
	/** Name of the acceptance icon, to use in small buttons and actions */
	public static final String ACCEPT_SMALL = "accept_small.png";

	/** Name of the acceptance icon, to use in large buttons and actions */
	public static final String ACCEPT_BIG = "accept_big.png";

	/** Name of the delete icon, to use in small buttons and actions */
	public static final String DELETE_SMALL = "delete_small.png";

	/** Name of the delete icon, to use in large buttons and actions */
	public static final String DELETE_BIG = "delete_big.png";

	/** Name of the help icon, to use in large buttons and actions */
	public static final String HELP_BIG = "help_big.png";

	/** Name of the help icon, to use in small buttons and actions */
	public static final String HELP_SMALL = "help_small.png";

	/** Name of the print icon, to use in large buttons and actions */
	public static final String PRINT_BIG = "print_big.png";

	/** Name of the print icon, to use in small buttons and actions */
	public static final String PRINT_SMALL = "print_small.png";

	/** Name of the pdf export icon, to use in small buttons and actions */
	public static final String PDF_SMALL = "pdf_small.png";

	/** Name of the pdf export icon, to use in large buttons and actions */
	public static final String PDF_BIG = "pdf_big.png";

	/** Name of the copy icon, to use in large buttons and actions */
	public static final String COPY_BIG = "copy_big.png";

	/** Name of the copy icon, to use in small buttons and actions */
	public static final String COPY_SMALL = "copy_small.png";

	/** Name of the calculator icon, to use in large buttons and actions */
	public static final String CALCULATOR_BIG = "calculator_big.png";

	/** Name of the calculator icon, to use in small buttons and actions */
	public static final String CALCULATOR_SMALL = "calculator_small.png";

	/** Name of the save icon, to use in large buttons and actions */
	public static final String SAVE_BIG = "save_big.png";

	/** Name of the save icon, to use in small buttons and actions */
	public static final String SAVE_SMALL = "save_small.png";

	/** Name of the open icon, to use in large buttons and actions */
	public static final String OPEN_BIG = "open_big.png";

	/** Name of the open icon, to use in small buttons and actions */
	public static final String OPEN_SMALL = "open_small.png";

	/** Name of the profile icon, to use in small buttons and actions */
	public static final String PROFILE_SMALL = "profile_small.png";

	/** Name of the profile icon, to use in large buttons and actions */
	public static final String PROFILE_BIG = "profile_big.png";

	/** Name of the new icon, to use in small buttons and actions */
	public static final String NEW_SMALL = "new_small.png";

	/** Name of the new icon, to use in large buttons and actions */
	public static final String NEW_BIG = "new_big.png";

	/** Name of the display icon, to use in small buttons and actions */
	public static final String DISPLAY_SMALL = "display_small.png";

	/** Name of the display icon, to use in large buttons and actions */
	public static final String DISPLAY_BIG = "display_big.png";

	/** Name of the update icon, to use in small buttons and actions */
	public static final String UPDATE_SMALL = "update_small.png";

	/** Name of the update icon, to use in large buttons and actions */
	public static final String UPDATE_BIG = "update_big.png";

	/** Name of the either door or leave icon, to use in small buttons and actions */
	public static final String LEAVE_SMALL = "leave_small.png";

	/** Name of the either door, or leave icon, to use in large buttons and actions */
	public static final String LEAVE_BIG = "leave_big.png";

	/** Name of the settings icon, to use in small buttons and actions */
	public static final String SETTINGS_SMALL = "settings_small.png";

	/** Name of the settings icon, to use in large buttons and actions */
	public static final String SETTINGS_BIG = "settings_big.png";

	/** Name of the ET66 Logo icon */
	public static final String LOGO = "logo.png";
	
	/** Name of the customer logo icon */
	public static final String CUSTOMER_LOGO = "customer_logo.png";
	
	/** Name of the Valmevel Logo icon */
	public static final String VALMEVEL_LOGO = "valmevel.jpg";
	
	/** Name of the edit icon, to use in large buttons and actions */
	public static final String EDIT_BIG = "edit_big.png";

	/** Name of the edit icon, to use in small buttons and actions */
	public static final String EDIT_SMALL = "edit_small.png";

	/** Name of the next icon, to use in large buttons and actions */
	public static final String NEXT_BIG = "next_big.png";

	/** Name of the next icon, to use in small buttons and actions */
	public static final String NEXT_SMALL = "next_small.png";

	/** Name of the back icon, to use in large buttons and actions */
	public static final String BACK_BIG = "back_big.png";

	/** Name of the back icon, to use in small buttons and actions */
	public static final String BACK_SMALL = "back_small.png";

	/** Name of the begin icon, to use in large buttons and actions */
	public static final String BEGIN_BIG = "begin_big.png";

	/** Name of the begin icon, to use in small buttons and actions */
	public static final String BEGIN_SMALL = "begin_small.png";

	/** Name of the end icon, to use in large buttons and actions */
	public static final String END_BIG = "end_big.png";

	/** Name of the end icon, to use in small buttons and actions */
	public static final String END_SMALL = "end_small.png";

	/** Name of the zoom-in icon, to use in large buttons and actions */
	public static final String ZOOM_IN_BIG = "zoomin_big.png";

	/** Name of the zoom-in icon, to use in small buttons and actions */
	public static final String ZOOM_IN_SMALL = "zoomin_small.png";

	/** Name of the zoom-out icon, to use in large buttons and actions */
	public static final String ZOOM_OUT_BIG = "zoomout_big.png";

	/**
	 * Name of the zoom-out icon, to use in small buttons and actions.
	 */
	public static final String ZOOM_OUT_SMALL = "zoomout_small.png";

	/**
	 * Name of the backup-icon, to use in small buttons and actions.
	 */
	public static final String BACKUP_SMALL = "backup_small.png";

	/**
	 * Name of the backup-icon, to use in large buttons and actions.
	 */
	public static final String BACKUP_BIG = "backup_big.png";

	/**
	 * Name of the restore-icon, to use in small buttons and actions.
	 */
	public static final String RESTORE_SMALL = "restore_small.png";

	/**
	 * Name of the restore-icon, to use in large buttons and actions.
	 */
	public static final String RESTORE_BIG = "restore_big.png";

	/**
	 * Name of the statistics-icon, to use in small buttons and actions.
	 */
	public static final String STATISTICS_SMALL = "statistics_small.png";

	/**
	 * Name of the statistics-icon, to use in large buttons and actions.
	 */
	public static final String STATISTICS_BIG = "statistics_big.png";
	
	/**
	 * Get the ImageIcon from the classpath.
	 * 
	 * @param imageName
	 *            Name of the ImageIcon (e.g. IconManager.HELP_BIG).
	 * 
	 * @return The ImageIcon <code>imageName</code> in this package.
	 */
	public static ImageIcon getImageIcon(String imageName) {

		// Names resolve relative to this class's package, so the files must sit next to
		// IconManager. A missing file makes getResource return null, which ImageIcon(URL) does not
		// accept. Callers such as SettingsDialog wrap this call in a try block.
		return new ImageIcon(IconManager.class.getResource(imageName));
	}
	
	/**
	 * Get the Image from the classpath.
	 * 
	 * @param imageName
	 *            Name of the Image (e.g. IconManager.HELP_BIG).
	 * 
	 * @return The Image <code>imageName</code> in this package.
	 */
	public static Image getImage(String imageName) {

		// Stays null if reading fails or no ImageIO reader can decode the file.
		Image result = null;
		try{
			// A missing resource passes null to ImageIO.read, which throws
			// IllegalArgumentException. That exception is not caught here.
			result = ImageIO.read(IconManager.class.getResource(imageName));
		}catch(IOException e){
		}
		return result;
	}
	/**
	 * Get the Image from the classpath.
	 * 
	 * @param imageName
	 *            Name of the Image (e.g. IconManager.HELP_BIG).
	 * 
	 * @return The Image <code>imageName</code> in this package.
	 */
	public static BufferedImage getBufferedImage(String imageName) {

		// Same lookup as getImage, but on an IOException the stack trace and the name are printed
		// and null is returned.
		BufferedImage result = null;
		try{
			result = ImageIO.read(IconManager.class.getResource(imageName));
		}catch(IOException e){
			e.printStackTrace();
			System.out.println(imageName);
		}
		return result;
	}
}
