/*
 * Shows a file browser built on AlertDialog for picking one file, several files or one folder.
 * Every public select overload fills in defaults and calls doSelectFile, which lists one folder,
 * sorts the rows and shows a dialog for it. Moving to another folder dismisses the current dialog
 * and calls doSelectFile again for the new folder, so each folder level is a fresh dialog. Choices
 * reach the caller through IActionHandler, and folder-creation problems through IErrorHandler. The
 * static JFileInfo.m_context is overwritten on every doSelectFile call and read by the row
 * captions, and screen orientation is locked while a dialog is up and unlocked when it is
 * dismissed.
 */
package com.melsatia.androidlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

public final class JFileSelectHelper {
	/**
	 * Callbacks raised by createNewFolder with the new folder's absolute path. createFolderError
	 * fires when mkdir returns false; folderExists fires when the name is already a directory, and
	 * the browser then still opens that directory.
	 */
	public static interface IErrorHandler {
		public void createFolderError(Context context, String folderName, Object userData);
		public void folderExists(Context context, String folderName, Object userData);
	}
	
	/**
	 * No-op implementation, so a caller can override only the callback it needs.
	 */
	public static class JErrorAdapter implements IErrorHandler {
		public void createFolderError(Context context, String folderName, Object userData) {}
		public void folderExists(Context context, String folderName, Object userData) {}
	}	
	
	/**
	 * saveLastDirectory always runs before a selectAction call and receives the folder being
	 * shown. The single-File selectAction serves single-file and folder modes, and the array form
	 * serves multi-select.
	 */
	public static interface IActionHandler {
		public void saveLastDirectory(Context context, File selectedDirectory, Object userData);
		public void selectAction(Context context, File selectedFile, Object userData);
		public void selectAction(Context context, File[] selectedFiles, Object userData);
	}
	
	public static class JActionAdapter implements IActionHandler {
		public void saveLastDirectory(Context context, File selectedDirectory, Object userData) {}
		public void selectAction(Context context, File selectedFile, Object userData) {}
		public void selectAction(Context context, File[] selectedFiles, Object userData) {}
		
	}
	
	/**
	 * One list row of three kinds. m_bCreateNewFolder set is the "new folder" row; m_file null
	 * without that flag is the parent row; anything else is a real file or directory. new
	 * JFileInfo(null) resolves to the File constructor, because a boolean cannot be null.
	 */
	private static final class JFileInfo implements Comparable<JFileInfo> {
		/**
		 * Static and shared by all dialogs; doSelectFile sets it before building rows so toString
		 * can load its captions.
		 */
		public static Context m_context;
		public File m_file = null;
		public boolean m_bChecked = false;
		public boolean m_bCreateNewFolder = false;
		public JFileInfo(File file) {
			m_file = file;
		}
		public JFileInfo(boolean bCreateNewFolder) {
			m_bCreateNewFolder = bCreateNewFolder;
		}
		/**
		 * Orders rows as parent first, then directories, then files, each group by
		 * case-insensitive name, with the new-folder row last. Example: {file "b.txt", dir "A",
		 * parent, new folder} sorts to parent, A, b.txt, new folder. The new-folder test comes
		 * first because that row also has a null m_file.
		 */
		public int compareTo(JFileInfo data) {
			if (m_bCreateNewFolder) {
				return 1;
			}
			else if (data.m_bCreateNewFolder) {
				return -1;
			}
			if (m_file == null) {
				return -1;
			}
			else if (data.m_file == null) {
				return 1;
			}
			if (m_file.isDirectory() && !data.m_file.isDirectory()) {
				return -1;
			}
			if (!m_file.isDirectory() && data.m_file.isDirectory()) {
				return 1;
			}
			return m_file.getName().compareToIgnoreCase(data.m_file.getName());
		}
		
		/**
		 * This text labels the row, since ArrayAdapter's default view fills text1 from toString,
		 * and the multi and folder views set it explicitly.
		 */
		public String toString() {
			if (m_bCreateNewFolder) {
				return m_context.getString(R.string.fileselect_newfolder);
			}
			return m_file == null ? m_context.getString(R.string.fileselect_parent) : m_file.getName();
		}
	}
	
	/**
	 * Renders rows with a layout chosen per mode and per row, plus an icon, bold text for non-file
	 * rows and an optional size line.
	 */
	private static final class JFileSelectAdapter extends ArrayAdapter<JFileInfo> {
		private Context m_context;
		private boolean m_bMultiSelect;
		private boolean m_bFolderSelect;
		private boolean m_bShowSize = false;
		
		/**
		 * The base layout and the text1 id are used only by super.getView, which single-file mode
		 * relies on.
		 */
		public JFileSelectAdapter(Context context, ArrayList<JFileInfo> data, boolean bMultiSelect, boolean bFolderSelect) {
			super(context, bFolderSelect ? R.layout.fileselect_folder : R.layout.fileselect, android.R.id.text1, data);
			m_context = context;
			m_bMultiSelect = bMultiSelect;
			m_bFolderSelect = bFolderSelect;
		}
		
		public void setShowSize(boolean bShowSize) {
			m_bShowSize = bShowSize;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JFileInfo fileInfo = getItem(position);
			View view = null;
			if (m_bFolderSelect) {
				view = LayoutInflater.from(m_context).inflate(fileInfo.m_file == null ? R.layout.fileselect : R.layout.fileselect_folder, null);
			}
			else {
				if (m_bMultiSelect) {
					view = LayoutInflater.from(m_context).inflate(fileInfo.m_file == null || fileInfo.m_file.isDirectory() ? R.layout.fileselect : R.layout.fileselect_multi, null);
				}
				else {
					view = super.getView(position, convertView, parent);
				}
				TextView tv1 = (TextView) view.findViewById(android.R.id.text2);
				if (tv1 != null) {
					if (m_bShowSize && fileInfo.m_file != null && !fileInfo.m_file.isDirectory()) {
						tv1.setVisibility(View.VISIBLE);
						tv1.setText(getFileSizeString(fileInfo.m_file.length()));
					}
					else {
						tv1.setVisibility(View.GONE);
					}
				}
			}
			
			// Default icon covers the parent row, the only row left over once the new-folder row
			// and real files are handled.
			int iconId = R.drawable.fileselect_parent;
			
			if (fileInfo.m_bCreateNewFolder) {
				iconId = R.drawable.fileselect_newfolder;
			}
			else if (fileInfo.m_file != null) {
				iconId = fileInfo.m_file.isDirectory() ? R.drawable.fileselect_folder : R.drawable.fileselect_file;
			}
			TextView tv = ((TextView)view.findViewById(android.R.id.text1));
			if (m_bMultiSelect || m_bFolderSelect) {
				tv.setText(fileInfo.toString());
			}
			// Bold marks the parent and new-folder rows, the two rows without a file.
			tv.setTypeface(fileInfo.m_file != null ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
			((ImageView)view.findViewById(R.id.image)).setImageDrawable(m_context.getResources().getDrawable(iconId));
			// Because views are rebuilt, the check mark must be restored from m_bChecked on each
			// call.
			if (tv instanceof CheckedTextView) {
				((CheckedTextView) tv).setChecked(fileInfo.m_bChecked);
			}
			return view;
		}
		
		/**
		 * Uses binary steps of 1024 with one decimal. Example: 1536 gives "1.5 kB" and 5242880
		 * gives "5.0 MB". At or above 1024^5 bytes it returns the bare byte count without a unit.
		 * String.format uses the default locale, so the decimal mark may be a comma.
		 */
		private String getFileSizeString(long fileSize) {
			if(fileSize >= 1125899906842624L) {
				return Long.toString(fileSize);
			}
			if(fileSize >= 1099511627776L) {
				return String.format("%.1f TB", (float) fileSize / 1099511627776L);
			}
			if(fileSize >= 1073741824) {
				return String.format("%.1f GB", (float) fileSize / 1073741824);
			}
			if(fileSize >= 1048576) {
				return String.format("%.1f MB", (float) fileSize / 1048576);
			}
			if(fileSize >= 1024) {
				return String.format("%.1f kB", (float) fileSize / 1024);
			}
			return String.format("%d Byte", fileSize);
		}
	}
	
	/**
	 * Only static members, so no instances are created.
	 */
	private JFileSelectHelper() {
	}
	
	/**
	 * Folder mode, which always has multi-select off. newFolderCaption is the string resource for
	 * the name input box. An imageId of 0 or less shows no dialog icon.
	 */
	public static void selectFolder(Context context, File folder, Object userData, int imageId, int newFolderCaption, IActionHandler actionHandler, IErrorHandler errorHandler, FileFilter filter) {
		doSelectFile(context, folder, false, true, newFolderCaption, imageId, errorHandler, userData, actionHandler, filter);
	}
	
	public static void selectFolder(Context context, File folder, Object userData, int imageId, int newFolderCaption, IActionHandler actionHandler, IErrorHandler errorHandler) {
		doSelectFile(context, folder, false, true, newFolderCaption, imageId, errorHandler, userData, actionHandler, null);
	}
	
	public static void selectFolder(Context context, File folder, int imageId, int newFolderCaption, IActionHandler actionHandler, IErrorHandler errorHandler) {
		doSelectFile(context, folder, false, true, newFolderCaption, imageId, errorHandler, null, actionHandler, null);
	}
	
	public static void selectFolder(Context context, File folder, int newFolderCaption, IActionHandler actionHandler, IErrorHandler errorHandler) {
		doSelectFile(context, folder, false, true, newFolderCaption, 0, errorHandler, null, actionHandler, null);
	}
	
	public static void selectFolder(Context context, File folder, int newFolderCaption, IActionHandler actionHandler) {
		doSelectFile(context, folder, false, true, newFolderCaption, 0, null, null, actionHandler, null);
	}
	
	/**
	 * Multi-select mode: OK returns every checked file as an array.
	 */
	public static void selectMultipleFile(Context context, File folder, Object userData, int imageId, IActionHandler actionHandler, FileFilter filter) {
		doSelectFile(context, folder, true, false, 0, imageId, null, userData, actionHandler, filter);
	}
	
	public static void selectMultipleFile(Context context, File folder, Object userData, int imageId, IActionHandler actionHandler) {
		doSelectFile(context, folder, true, false, 0, imageId, null, userData, actionHandler, null);
	}
	
	public static void selectMultipleFile(Context context, File folder, int imageId, IActionHandler actionHandler) {
		doSelectFile(context, folder, true, false, 0, imageId, null, null, actionHandler, null);
	}
	
	public static void selectMultipleFile(Context context, File folder, IActionHandler actionHandler) {
		doSelectFile(context, folder, true, false, 0, 0, null, null, actionHandler, null);
	}
	
	/**
	 * Single-file mode: a tap on a file returns it at once, and no OK button is shown.
	 */
	public static void selectSingleFile(Context context, File folder, Object userData, int imageId, IActionHandler actionHandler, FileFilter filter) {
		doSelectFile(context, folder, false, false, 0, imageId, null, userData, actionHandler, filter);
	}
	
	public static void selectSingleFile(Context context, File folder, Object userData, int imageId, IActionHandler actionHandler) {
		doSelectFile(context, folder, false, false, 0, imageId, null, userData, actionHandler, null);
	}
	
	/**
	 * The only public entry point that turns on the file-size line.
	 */
	public static void selectSingleFile(Context context, File folder, int imageId, IActionHandler actionHandler, FileFilter filter, boolean bShowSize) {
		doSelectFile(context, folder, false, false, 0, imageId, null, null, actionHandler, filter, bShowSize);
	}
	
	public static void selectSingleFile(Context context, File folder, int imageId, IActionHandler actionHandler, FileFilter filter) {
		doSelectFile(context, folder, false, false, 0, imageId, null, null, actionHandler, filter);
	}
	
	public static void selectSingleFile(Context context, File folder, int imageId, IActionHandler actionHandler) {
		doSelectFile(context, folder, false, false, 0, imageId, null, null, actionHandler, null);
	}
	
	public static void selectSingleFile(Context context, File folder, IActionHandler actionHandler) {
		doSelectFile(context, folder, false, false, 0, 0, null, null, actionHandler, null);
	}
	
	/**
	 * Same as the full form with the size display off.
	 */
	private static void doSelectFile(final Context context, File currentDir, boolean bMultiSelect, boolean bFolderSelect, int newFolderCaption, int imageId, IErrorHandler errorHandler, Object userData, IActionHandler actionHandler, FileFilter filter) {
		doSelectFile(context, currentDir, bMultiSelect, bFolderSelect, newFolderCaption, imageId, errorHandler, userData, actionHandler, filter, false);
	}
	
	/**
	 * Builds and shows the dialog for one folder; the listeners below re-enter this method to move
	 * to another folder.
	 */
	private static void doSelectFile(final Context context, File currentDir, boolean bMultiSelect, boolean bFolderSelect, int newFolderCaption, int imageId, IErrorHandler errorHandler, Object userData, IActionHandler actionHandler, FileFilter filter, boolean bShowFileSize) {
		JFileInfo.m_context = context;
		// /mnt counts as the top level: it gets no parent row, and the title is shown relative to
		// it.
		String rootPath = "/mnt";
		// A null folder falls back to the external storage directory.
		final File currentFolder = currentDir != null ? currentDir : Environment.getExternalStorageDirectory();
		final ArrayList<JFileInfo> fileArray = new ArrayList<JFileInfo>();
		
		if (!currentFolder.getAbsolutePath().equals(rootPath)) {
			fileArray.add(new JFileInfo(null));
		}
		
		// The new-folder row exists only in folder mode.
		if (bFolderSelect && !bMultiSelect) {
			fileArray.add(new JFileInfo(true));
		}
		
		// A null filter lists everything. The filter is applied to directories as well, so one
		// that rejects directories also blocks browsing into them. listFiles returns null when the
		// path is not a readable directory, leaving only the special rows.
		File[] filesArray = currentFolder.listFiles(filter);
		if (filesArray != null) {
			for (File file : filesArray) {
				// Hidden entries are skipped. Folder mode keeps directories only.
				if (!file.isHidden()) {
					if (file.isDirectory()) {
						fileArray.add(new JFileInfo(file));
					}
					else if (!bFolderSelect) {
						fileArray.add(new JFileInfo(file));
					}
				}
			}
		}
		
		
		// The list can be empty only at /mnt outside folder mode with nothing visible. Then no
		// dialog appears and no callback is made.
		if (!fileArray.isEmpty()) {
			Collections.sort(fileArray);
			
			// Locked before showing; the dismiss listener below unlocks it, so each dialog in the
			// chain locks and unlocks once.
			JMsgBoxHelper.lockOrientation(context);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			String title = currentFolder.getAbsolutePath();
			// The title drops "/mnt/", for example "/mnt/sdcard/Music" shows as "sdcard/Music"; a
			// path of just "/mnt" shows as "/mnt", and a path outside /mnt is shown whole.
			int start = title.startsWith(rootPath) ? rootPath.length() : 0;
			// Skips the separator after "/mnt" only when more path follows it.
			start = (start > 0 && title.length() > rootPath.length()) ? start + 1 : start;
			if (start < title.length()) {
				title = title.substring(start);
			}
			
			if (title.length() <= 0) {
				title = rootPath;
			}
			builder.setTitle(title);
			if (imageId > 0) {
				builder.setIcon(imageId);
			}
			
			JFileSelectAdapter adapter = new JFileSelectAdapter(context, fileArray, bMultiSelect, bFolderSelect);
			adapter.setShowSize(bShowFileSize);
			
			// Handles taps in single-file mode. In multi and folder modes the dialog's ListView
			// gets its own item-click listener after create(), which takes over row taps.
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which >= 0) {
						try {
							// Dismissal errors are ignored so that navigation or selection still
							// proceeds.
							dialog.dismiss();
						} catch (Exception e) {}
						// which indexes fileArray directly, since the adapter was given this same
						// sorted list.
						JFileInfo fileInfo = fileArray.get(which);
						
						if (fileInfo.m_file == null || fileInfo.m_file.isDirectory()) {
							// The parent row reopens at JPathHelper.getFolder(currentFolder); a
							// directory reopens inside itself.
							doSelectFile(context, fileInfo.m_file == null ? new File(JPathHelper.getFolder(currentFolder)) : fileInfo.m_file, bMultiSelect, bFolderSelect, newFolderCaption, imageId, errorHandler, userData, actionHandler, filter, bShowFileSize);
						}
						else if (actionHandler != null) {
							actionHandler.saveLastDirectory(context, currentFolder, userData);
							actionHandler.selectAction(context, fileInfo.m_file, userData);
						}
					}
				}
			});
			
			// Only multi and folder modes get OK and Cancel, because single-file mode finishes on
			// a tap.
			if (bMultiSelect || bFolderSelect) {
				builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (actionHandler != null) {
							actionHandler.saveLastDirectory(context, currentFolder, userData);
						}
						// Gathers checked rows that carry a file; the parent and new-folder rows
						// are never counted.
						ArrayList<JFileInfo> fileSelected = new ArrayList<JFileSelectHelper.JFileInfo>();
						for (JFileInfo fileInfo : fileArray) {
							if (fileInfo.m_file != null && fileInfo.m_bChecked) {
								fileSelected.add(fileInfo);
							}
						}
						
						if (bFolderSelect) {
							if (actionHandler != null) {
								// Returns the checked folder, or the folder being shown when
								// nothing is checked. Example: browsing /mnt/sdcard with no row
								// checked, OK returns /mnt/sdcard.
								actionHandler.selectAction(context, fileSelected.size() > 0 ? fileSelected.get(0).m_file : currentFolder, userData);
							}
						}
						else if (actionHandler != null && fileSelected.size() > 0) {
							// This local array shadows the outer fileArray list only inside this
							// block.
							File[] fileArray = new File[fileSelected.size()];
							for (int i=0;i<fileSelected.size();i++) {
								fileArray[i] = fileSelected.get(i).m_file;
							}
							actionHandler.selectAction(context, fileArray, userData);
						}
					}
				});
				
				// A null listener means Cancel just dismisses, which still unlocks orientation.
				builder.setNegativeButton(context.getString(android.R.string.cancel), (DialogInterface.OnClickListener)null);
			}
			
			final AlertDialog alertDialog = builder.create();
			
			if (bMultiSelect || bFolderSelect) {
				final ListView lv = alertDialog.getListView();
				// The choice mode must be set after create(), because the ListView exists only
				// once the dialog is built.
				lv.setChoiceMode(bMultiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
				if (bFolderSelect) {
					// A long press opens a folder or the parent at once, skipping the
					// select-then-open step. It returns false for the new-folder row and for
					// non-folders, so that press is not consumed.
					alertDialog.getListView().setOnItemLongClickListener(new  AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
							if (position >= 0) {
								JFileInfo fileInfo = fileArray.get(position);
								if (!fileInfo.m_bCreateNewFolder && (fileInfo.m_file == null || fileInfo.m_file.isDirectory())) {
									try {
										alertDialog.dismiss();
									} catch (Exception e) {}
									doSelectFile(context, fileInfo.m_file == null ? new File(JPathHelper.getFolder(currentFolder)) : fileInfo.m_file, bMultiSelect, bFolderSelect, newFolderCaption, imageId, errorHandler, userData, actionHandler, filter, bShowFileSize);
									return true;
								}
							}
							return false;
						}
					});
				}
				
				alertDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View view, int position, long id) {
						if (position >= 0) {
							JFileInfo fileInfo = fileArray.get(position);
							if (fileInfo.m_file == null || fileInfo.m_file.isDirectory()) {
								if (bFolderSelect) {
									// The browser dialog closes while the name box is open;
									// createNewFolder reopens a browser afterward.
									if (fileInfo.m_bCreateNewFolder) {
										try {
											alertDialog.dismiss();
										} catch (Exception e) {}
										createNewFolder(context, currentFolder, newFolderCaption, imageId, userData, errorHandler, actionHandler, filter, bShowFileSize);
									}
									else if (!fileInfo.m_bChecked && fileInfo.m_file != null) {
										// first click selects the folder, a second click opens it
										for (JFileInfo info : fileArray) {
											// Clearing every row first keeps at most one folder
											// checked; the OK handler reads that one.
											info.m_bChecked = false;
										}
										fileInfo.m_bChecked = true;
									}
									else {
										// Reached by the parent row or by a second tap on the
										// checked folder; either one navigates.
										try {
											alertDialog.dismiss();
										} catch (Exception e) {}
										doSelectFile(context, fileInfo.m_file == null ? new File(JPathHelper.getFolder(currentFolder)) : fileInfo.m_file, bMultiSelect, bFolderSelect, newFolderCaption, imageId, errorHandler, userData, actionHandler, filter, bShowFileSize);
									}
								}
								else {
									try {
										alertDialog.dismiss();
									} catch (Exception e) {}
									// In multi-select, directories and the parent row navigate at
									// once and are never checked.
									doSelectFile(context, fileInfo.m_file == null ? new File(JPathHelper.getFolder(currentFolder)) : fileInfo.m_file, bMultiSelect, bFolderSelect, newFolderCaption, imageId, errorHandler, userData, actionHandler, filter, bShowFileSize);
								}
							}
							else {
								// Files toggle their own check state.
								fileInfo.m_bChecked = !fileInfo.m_bChecked;
							}
							// Keeps the ListView's checked state in step with m_bChecked.
							lv.setItemChecked(position, fileInfo.m_bChecked);
						}
					}
				});
			}
			
			// A touch outside dismisses the dialog, which also runs the unlock below.
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					JMsgBoxHelper.unlockOrientation(context);
				}
			});
			alertDialog.show();
		}
	}
	
	/**
	 * Asks for a folder name through JMsgBoxHelper and checks it with JPathHelper.isValidFileName.
	 * OK tries to create the folder inside currentFolder; Cancel reopens the folder browser at
	 * currentFolder. Both paths always reopen in folder mode.
	 */
	private static void createNewFolder(final Context context, final File currentFolder, final int newFolderCaption, final int imageId, final Object userData, final IErrorHandler errorHandler, final IActionHandler actionHandler, final FileFilter filter, final boolean bShowFileSize) {
		JMsgBoxHelper.showInputBox(context, newFolderCaption, imageId,
			new JMsgBoxHelper.JActionAdapter() {
				@Override
				public void okAction(Context context, String folderName, Object userData, View dialogView) {
					boolean bResult = false;
					try {
						// The name is appended to the current folder's path after a separator.
						File dir = new File(JPathHelper.addSeparator(currentFolder.getAbsolutePath()) + folderName);
						// If the name exists as a regular file, or mkdir fails, bResult stays
						// false and no browser dialog is reopened. Any exception is swallowed with
						// the same result.
						if (!dir.exists()) {
							bResult = dir.mkdir();
							if (!bResult && errorHandler != null) {
								errorHandler.createFolderError(context, dir.getAbsolutePath(), userData);
							}
						}
						else if (dir.isDirectory()) {
							bResult = true;
							if (errorHandler != null) {
								errorHandler.folderExists(context, dir.getAbsolutePath(), userData);
							}
						}
						if (bResult) {
							// Success, or an existing directory, opens the browser inside that
							// folder.
							doSelectFile(context, dir, false, true, newFolderCaption, imageId, errorHandler, userData, actionHandler, filter, bShowFileSize);
						}
					}
					catch (Exception ex) {
					}
				}
				
				@Override
				public void cancelAction(Context context, Object userData) {
					doSelectFile(context, currentFolder, false, true, newFolderCaption, imageId, errorHandler, userData, actionHandler, filter, bShowFileSize);
				}
			},
			new JMsgBoxHelper.IValidateInput() {
				@Override
				public boolean validate(Context context, String value, Object userData, View dialogView) {
					return JPathHelper.isValidFileName(value);
				}
			},
			false
		);
	}
}
