/*
 * Shows the folder tree around a workspace folder in an Eclipse e4 part, and lets the user create,
 * rename, delete, copy, cut, paste, drag and drop and open files in it. The workspace path comes
 * from the "workspace" setting of an injected UserManager when the part is built, or later through
 * setWorkspace. The tree's input is the workspace's parent folder, so the workspace shows as an
 * expanded top node. Keyboard shortcuts, context menu items and the toolbar item all reach the
 * action classes, which work back through this object's public methods. The cut flag, the cut file
 * list and the copied selection are kept here for those actions through getters and setters.
 */
package com.calvetro.fileExplorerBasic;

import com.calvetro.commons.IFileTransferService;
import com.calvetro.commons.IGproApp;
import com.calvetro.commons.viewers.IFileBrowser;
import com.calvetro.fileExplorerBasic.actions.FileExplorerCopyAction;
import com.calvetro.fileExplorerBasic.actions.FileExplorerCutAction;
import com.calvetro.fileExplorerBasic.actions.FileExplorerDeleteAction;
import com.calvetro.fileExplorerBasic.actions.FileExplorerNewFileAction;
import com.calvetro.fileExplorerBasic.actions.FileExplorerNewFolderAction;
import com.calvetro.fileExplorerBasic.actions.FileExplorerPasteAction;
import com.calvetro.fileExplorerBasic.actions.FileExplorerRefreshAction;
import com.calvetro.fileExplorerBasic.actions.FileExplorerRenameAction;
import com.calvetro.users.UserManager;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectToolItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuSeparator;
import org.eclipse.e4.ui.model.application.ui.menu.MPopupMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Published in the application context under both its own class and IFileBrowser, so code holding
 * that context can find the open explorer.
 */
public class FileExplorerBasic implements IFileBrowser {

   /**
    * BUNDLE_ID holds the same string and is the one used to build the contribution URIs of the
    * menu and toolbar items.
    */
   public static String ID = "com.calvetro.ui.fileexplorer";
   public static String BUNDLE_ID = "com.calvetro.ui.fileexplorer";
   /**
    * Used both as the element id of the popup menu model and when registering that menu on the
    * tree control; the two must match for the menu to appear.
    */
   public static String CONTEXT_MENU_ID = "fileExplorer.context.menu";

   /**
    * When true, swallowed exceptions print their stack traces and the tree build time is printed.
    */
   protected boolean debug = false;
   protected TreeViewer fileViewer;
   /**
    * Built in the constructor with a reference back to this object; paste, getFileChildren and
    * createReport only forward to it.
    */
   private FileExplorerUtils fileExplorerUtils;
   /**
    * Null until a non-empty workspace setting or setWorkspace supplies one; most tree operations
    * are skipped while it is null.
    */
   protected File workspace;

   /**
    * Controls the header row and whether the size and date columns get a width of 100 or 0.
    */
   private boolean showColumns = true;

   private TreeViewerColumn fileColumn;

   private TreeViewerColumn sizeColumn;

   private TreeViewerColumn dateColumn;
   /**
    * The cut flag, the static cut list and copyItems are only stored here; the cut, copy and paste
    * actions set and read them.
    */
   private boolean cut;
   /**
    * Static, so every FileExplorerBasic instance sees the same list of cut files.
    */
   private static File[] selectedFilesCut;
   public IStructuredSelection copyItems;
   UserManager userManager;

   public FileExplorerBasic() {
      fileExplorerUtils = new FileExplorerUtils(this);
   }

   /**
    * Optional: when no transfer service is in the context this stays null and text drops download
    * nothing.
    */
   @Inject
   @Optional
   IFileTransferService fileTransferService;

   @Inject
   private MPart part;

   @Inject
   @Named(IServiceConstants.ACTIVE_SHELL)
   private Shell activeShell;

   @Inject
   UISynchronize sync;

   /**
    * Optional: selection counts are written to it only when it is present.
    */
   @Optional
   @Inject IStatusLineManager statusLine;

   /**
    * Runs after field and method injection, so setUserManager has already run when checkWorkspace
    * reads the setting. The workspace has to be resolved before fillFileViewer, because the
    * content and label providers are built around it.
    */
   @PostConstruct
   public void createPartControl(Composite parent, EMenuService menuService, MApplication app) {

      // Both keys point to the same instance, so callers asking for either type get this part.
      app.getContext().set(FileExplorerBasic.class, this);
      app.getContext().set(IFileBrowser.class, this);

      // Add layout;

      Composite composite = new Composite(parent, SWT.NONE);

      FormLayout layout = new FormLayout();
      composite.setLayout(layout);

      // All four edges are attached at 0% and 100% of the composite with no offset, so the tree
      // fills the whole composite.
      FormData layoutData = new FormData();
      layoutData.top = new FormAttachment(0, 0);
      layoutData.left = new FormAttachment(0, 0);
      layoutData.bottom = new FormAttachment(100, 0);
      layoutData.right = new FormAttachment(100, 0);

      // Must run before any use of workspace in the rest of this method.
      checkWorkspace();

      // Tree Viewer
      fileViewer = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
      fileViewer.getTree().setLayoutData(layoutData);

      // Fill fileExplorer
      if (workspace != null) {
         // Without a workspace no content provider or columns are created here; setWorkspace adds
         // them later.
         fillFileViewer();
      }

      long timeStart = System.currentTimeMillis();
      if (workspace != null) {
         try {
            // The parent folder is the input so that the workspace folder itself is a visible node
            // that can be expanded; a failure while loading the tree is ignored so the rest of the
            // part is still built.
            fileViewer.setInput(workspace.getParentFile());
         } catch (Exception ex) {
            if (debug) ex.printStackTrace();
         }
      }
      long timeEnd = System.currentTimeMillis();

      // Elapsed time covers only the setInput call above.
      if (debug) System.out.println("Filetree created in (ms): " + (timeEnd - timeStart));

      // Hides system files from every level of the tree.
      fileViewer.addFilter(new FileExplorerExcludeSystemFiles());

      fileViewer.addSelectionChangedListener(new ISelectionChangedListener() {
         @Override
         public void selectionChanged(SelectionChangedEvent event) {
            explorerSelectionChanged();
         }
      });

      addDragCapability();
      addDropCapability();

      createContextMenu();

      // createContextMenu must have added the popup menu with this id to the part first.
      menuService.registerContextMenu(fileViewer.getControl(), CONTEXT_MENU_ID);

      hookDoubleClickCommand();

      try {
         // An error while building the toolbar is caught, so the tree, menus and listeners stay
         // usable.
         createToolBar();
      } catch (Exception ex) {
         if (debug) ex.printStackTrace();
      }

      // Expands only the workspace node; its subfolders stay collapsed.
      if (workspace != null) fileViewer.setExpandedElements(new File[] { workspace });

      addListeners();

   }

   /**
    * Applies the new value at once to the header and the two side columns.
    */
   public void setShowColumns(boolean showColumns) {
      this.showColumns = showColumns;
      updateColumnVisibility();
   }

   /**
    * Hides the size and date columns by giving them width 0 instead of removing them; the file
    * column keeps its width.
    */
   public void updateColumnVisibility() {
      fileViewer.getTree().setHeaderVisible(showColumns);
      sizeColumn.getColumn().setWidth(showColumns?100:0);
      dateColumn.getColumn().setWidth(showColumns?100:0);
   }

   /**
    * Each call adds three new columns to the tree and replaces the content provider. setWorkspace
    * removes the old columns and the input before it calls it again on every workspace change.
    */
   public void fillFileViewer(){
      // Hash lookup makes the viewer find items through equals and hashCode of the element, which
      // File bases on its path.
      fileViewer.setContentProvider(new FileExplorerContentProvider(workspace, fileViewer));
      fileViewer.setUseHashlookup(true);

      fileViewer.getTree().setHeaderVisible(showColumns);
      fileViewer.getTree().setLinesVisible(true);

      //--------------------------------- COLUMNS -----------------------------------------------------
      //----- file
      fileColumn = new TreeViewerColumn(fileViewer, SWT.NONE);
      fileColumn.getColumn().setWidth(500);
      fileColumn.getColumn().setText("File");

      // Only the file column gets the workspace-aware label provider; the other two format the
      // File element directly.
      fileColumn.setLabelProvider(new FileExplorerLabelProvider(workspace));

      //------ Size
      sizeColumn = new TreeViewerColumn(fileViewer, SWT.CENTER);
      sizeColumn.getColumn().setWidth(showColumns?100:0);
      sizeColumn.getColumn().setText("Size");

      sizeColumn.setLabelProvider(new ColumnLabelProvider() {
         @Override
         public String getText(Object element) {
            // Folders show no size; for files, byteCountToDisplaySize rounds down to whole units,
            // so 2048 bytes shows as "2 KB" and 1536 bytes as "1 KB".
            File file = (File)element;
            if (file.isDirectory()){
               return "";
            }else{
               return FileUtils.byteCountToDisplaySize(file.length());
            }
         }
      });

      //------ Date
      dateColumn = new TreeViewerColumn(fileViewer, SWT.CENTER);
      dateColumn.getColumn().setWidth(showColumns?100:0);
      dateColumn.getColumn().setText("Date");

      dateColumn.setLabelProvider( new ColumnLabelProvider() {
         @Override
         public String getText(Object element) {
            // Folders show no date; files show their last-modified time as day, month and
            // four-digit year, with no time of day.
            File file = (File)element;
            if (file.isDirectory()){
               return "";
            }else{
               return DateFormatUtils.format(file.lastModified(), "dd/MM/yyyy");
            }
         }
      });
   }

   /**
    * Shortcuts build a new action for each key press and run it directly, the same actions the
    * context menu uses.
    */
   private void addListeners() {

      final FileExplorerBasic fe = this;

      fileViewer.getControl().addKeyListener(new KeyAdapter(){
         @Override
         public void keyPressed(KeyEvent e) {
            // For letter keys SWT's keyCode is the lower-case character, so Ctrl+V matches 'v';
            // only the CTRL bit is tested, so extra modifiers such as Shift still match.
            char c = (char)e.keyCode;

            if ((e.stateMask & SWT.CTRL) != 0 ) {
               switch (c) {
               case 'v':
                  new FileExplorerPasteAction(fe).run();
                  break;
               case 'c':
                  new FileExplorerCopyAction(fe).run();
                  break;
               case 'x':
                  new FileExplorerCutAction(fe).run();
                  break;
               }
            } else {
               // Delete and F2 work only while CTRL is not held; other modifiers are not checked.
               switch (e.keyCode){
               case SWT.DEL:
                  new FileExplorerDeleteAction(fe).run();
                  break;
               case SWT.F2:
                  new FileExplorerRenameAction(fe).run();
                  break;
               }
            }
         }
      });
   }

   /**
    * The drag carries the absolute paths of all selected files as a FileTransfer, so other
    * applications can receive them as files.
    */
   private void addDragCapability() {
      int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
      Transfer[] transfers = new Transfer[] {FileTransfer.getInstance()};

      DragSource source = new DragSource(fileViewer.getTree(), operations);
      source.setTransfer(transfers);
      source.addDragListener(new DragSourceListener() {
         @Override
         public void dragStart(DragSourceEvent event) {
         }

         @Override
         public void dragSetData(DragSourceEvent event) {
            // Paths are taken from the current tree selection when data is requested, in selection
            // order.
            IStructuredSelection selection = (IStructuredSelection)fileViewer.getSelection();

            String[] arraySel = new String[selection.size()];
            Iterator<File> it = selection.iterator();

            int counter=0;
            while (it.hasNext()) {
               arraySel[counter++] = it.next().getAbsolutePath();
            }
            event.data = arraySel;
         }

         @Override
         public void dragFinished(DragSourceEvent event) {
            // After a move that the target copied, the source deletes the dragged files; deleteNodes
            // refreshes their folders.
            if (event.detail == DND.DROP_MOVE) {
               try {
                  // Uses the tree selection at the end of the drag, the same one that supplied the
                  // dragged paths.
                  deleteNodes(getSelectedFiles(), new NullProgressMonitor());
               } catch (InterruptedException e) {
                  // an interrupted deletion is ignored
               }
            }
            // Reloads the tree after a move that the target did itself, because a move has removed
            // the source files from disk.
            if (event.detail == DND.DROP_TARGET_MOVE) {
               updateInput();
            }
         }
      });
   }

   /**
    * A drop arrives either as an array of paths from a file transfer or as plain text; the two go
    * to different handlers.
    */
   private void addDropCapability() {
      int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
      Transfer[] transfers = new Transfer[] {TextTransfer.getInstance(), FileTransfer.getInstance()};

      DropTarget target = new DropTarget(fileViewer.getTree(), operations);
      target.setTransfer(transfers);
      target.addDropListener(new DropTargetAdapter() {
         @Override
         public void drop(DropTargetEvent event) {
            if (event.data instanceof String[] ) {
               // A drop that did not copy every file reports no operation, so the drag source deletes nothing.
               if (!performDrop((String[])event.data, (TreeItem)event.item)) event.detail = DND.DROP_NONE;
            } else if (event.data instanceof String) {
               // A text drop is treated as a list of remote files to download.
               performFtpDrop((String)event.data, (TreeItem)event.item);
            } else
               if (debug) System.out.println("Undefined data source");

         }

         @Override
         public void dragOver(DropTargetEvent event){
         }
      });
   }

   /**
    * The destination is the workspace when nothing is under the pointer, the dropped-on folder, or
    * the parent folder of a dropped-on file.
    */
   protected void performFtpDrop(String ftpFiles, TreeItem treeItem) {
      File destination;
      if (treeItem == null){
         destination = workspace;
      } else {
         destination = (File)treeItem.getData();
         if (!destination.isDirectory()) destination = destination.getParentFile();
      }

      // Configure drop files
      List<String> ftpFileList = new ArrayList<String>();
      // Input such as "ftp:a.txt | ftp:b.txt" yields the entries "a.txt" and "b.txt"; every "ftp:"
      // inside a token is removed, and tokens left with nothing are skipped.
      StringTokenizer sTokenizer = new StringTokenizer(ftpFiles, "|");
      while (sTokenizer.hasMoreTokens()) {
         String s = sTokenizer.nextToken().trim();
         s = s.replace("ftp:", "").trim();
         if (!s.isEmpty())
            ftpFileList.add(s);
      }

      final File destinationFolder = destination;

      // fileTransferService is @Optional: without a transfer service registered in the context,
      // nothing is downloaded.
      if (fileTransferService == null) return;
      fileTransferService.downloadFiles(ftpFileList, destination.getAbsolutePath());
      // Refreshes only the destination folder, right after downloadFiles returns.
      fileViewer.refresh(destinationFolder);
   }

   /**
    * Returns true only when every file was copied; an IOException on one file shows a warning,
    * marks the result false and goes on with the next file.
    */
   private boolean performDrop(String[] dropFiles, TreeItem treeItem){
      File destination;
      if (treeItem == null){
         destination = workspace;
      } else {
         destination = (File)treeItem.getData();
         if (!destination.isDirectory()) destination = destination.getParentFile();
      }

      boolean copied = true;
      for (String cp: dropFiles){
         try {
            final File copyFile = new File(cp);

            // Both checks stop the whole drop, skipping any remaining files, when a source is the
            // destination folder itself or its name already exists in it, the source included.
            if (copyFile.getAbsolutePath().equalsIgnoreCase(destination.getAbsolutePath())) {
               MessageDialog.openError(activeShell, "Copy files", "Warning: destination file already exists.");
               return false;
            }

            // A name clash is found by building the target path from the destination folder and
            // the source's last name element.
            String destinationFileName = destination.getAbsolutePath()+File.separator+copyFile.getName();
            if (new File(destinationFileName).exists()) {
               MessageDialog.openError(activeShell, "Copy files", "Warning: destination file already exists.");
               return false;
            }

            // A folder is copied as a new subfolder with its own name inside the destination,
            // together with its contents.
            if (copyFile.isFile()){
               FileUtils.copyFileToDirectory(copyFile, destination);
            } else{
               FileUtils.copyDirectoryToDirectory(copyFile, destination);
            }

         } catch (IOException e) {
            MessageDialog.openWarning(activeShell, "File copy", "Error copying file: "+cp);
            if (debug) e.printStackTrace();
            copied = false;
         }
      }
      // Refreshes the destination once after the loop; the early returns above skip this refresh.
      fileViewer.refresh(destination);
      return copied;
   }

   /**
    * Optional method injection: with no UserManager in the context the field stays null and the
    * part starts without a workspace.
    */
   @Inject
   @Optional
   public void setUserManager(UserManager userManager){
      this.userManager = userManager;
   }

   /**
    * A missing UserManager, a null value or an empty value all leave workspace null; any other
    * value is used as a path without checking that it exists.
    */
   private void checkWorkspace() {
      String defaultWorkspace = null;

      if (userManager != null){
         defaultWorkspace = userManager.get("workspace", "");
      }

      if (defaultWorkspace == null || defaultWorkspace.isEmpty()){
         workspace = null;
      }else{
         workspace = new File(defaultWorkspace);
      }
   }

   public boolean paste(String name, IProgressMonitor monitor) {
      return fileExplorerUtils.paste(name, monitor);
   }

   public TreeViewer getFileViewer() {
      return fileViewer;
   }

   public File getWorkspace() {
      return workspace;
   }

   public List<File> getFileChildren(File parent) {
      return fileExplorerUtils.getFileChildren(parent);
   }

   public void createReport(File fInput, String output, IProgressMonitor monitor) {
      fileExplorerUtils.createReport(fInput, output, monitor);
   }

   /**
    * Needs a non-null folder, since its parent becomes the input. When the control is already
    * disposed only the field changes. The order matters: clear the input, dispose the old columns,
    * build new providers and columns, then set the input and expand the new workspace.
    */
   public void setWorkspace(File workspace) {
      this.workspace = workspace;
      if (!fileViewer.getControl().isDisposed()){
         // fillFileViewer needs a viewer without input and adds its own columns. A part that
         // started without a workspace has no content provider and no input yet.
         if (fileViewer.getContentProvider() != null) fileViewer.setInput(null);
         for (TreeColumn column : fileViewer.getTree().getColumns()) column.dispose();
         fillFileViewer();
         fileViewer.setInput(workspace.getParentFile());
         fileViewer.setExpandedElements(new File[] { workspace });
      }
   }

   /**
    * Each node is deleted quietly, so failed deletions do not stop the loop. Cancellation is
    * checked after each deletion, so the node just handled is already gone; a cancel skips the
    * parent refresh, and monitor.done runs in every case.
    */
   public void deleteNodes(File[] nodes, IProgressMonitor monitor) throws InterruptedException {
      try {
         List<File> listParents = new ArrayList<File>();
         monitor.beginTask("Delete files", nodes.length);

         for (File node : nodes) {

            // Parents are collected before deletion, because the nodes no longer exist afterwards;
            // a parent shared by several nodes is refreshed once for each of them.
            listParents.add(node.getParentFile());

            FileUtils.deleteQuietly(node);

            if (monitor.isCanceled()) {
               throw new InterruptedException();
            }
            monitor.subTask("Deleting: " + node.getAbsolutePath());
            monitor.worked(1);
         }

         for (File parent : listParents){
            this.fileViewer.refresh(parent);
         }

      } finally {
         monitor.done();
      }
   }

   /**
    * Replaces the part's toolbar with a new one holding a single Refresh item whose handler class
    * is found through the bundle id.
    */
   public void createToolBar() {
      MToolBar toolBar = MMenuFactory.INSTANCE.createToolBar();

      // Refresh
      MDirectToolItem toolItem = MMenuFactory.INSTANCE.createDirectToolItem();
      toolItem.setElementId("fileViewer.toolbar.refresh");
      toolItem.setLabel("Refresh");
      toolItem.setContributionURI(IGproApp.getClassURI(BUNDLE_ID, FileExplorerRefreshAction.class));
      toolBar.getChildren().add(toolItem);

      part.setToolbar(toolBar);
   }

   /**
    * Whitespace runs become underscores and the characters ( ) [ ] | \ / are removed, so "my
    * (draft) file" becomes "my_draft_file". The answer false comes only from a refused overwrite
    * or an IOException from createNewFile.
    */
   public boolean createNewFile(final String parent, String name){
      name = name.replaceAll("\\s+", "_");
      name = name.replaceAll("\\(|\\)|\\[|\\]|\\||\\\\|/", "");

      final File fileNew = new File(parent + File.separator +  name);

      if(fileNew.exists()) {
         boolean res =  MessageDialog.openConfirm(activeShell, "New file", "File already exists. Overwrite?");
         if (!res) return false;
      }

      try {
         fileNew.createNewFile();
      } catch (IOException e) {
         MessageDialog.openError(activeShell, "New file", "Cannot create new file");
         if (debug) e.printStackTrace();
         return false;
      }

      try {
         // The runnable runs outside the UI thread with cancel enabled, so the tree refresh is
         // posted to the display with asyncExec; the monitor finishes as soon as the refresh is
         // posted, and the refresh runs later on the UI thread.
         new ProgressMonitorDialog(activeShell).run(true, true, new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
               monitor.beginTask("Update directory", IProgressMonitor.UNKNOWN);
               monitor.subTask("Scanning filesystem");
               try {
                  activeShell.getDisplay().asyncExec(new Runnable() {

                     @Override
                     public void run() {
                        fileViewer.refresh(fileNew.getParentFile());
                     }
                  });
               } finally {
                  monitor.done();
               }
            }
         });
      } catch (InvocationTargetException ex) {
         // Refresh errors are printed and interruption is ignored; neither changes the true
         // result.
         ex.printStackTrace();
      } catch (InterruptedException e) {

      }

      return true;
   }

   /**
    * Uses the same name cleaning as createNewFile. An existing path gives a warning and false
    * before anything is created; a failed mkdir shows an error, still refreshes the parent, and
    * returns false.
    */
   public boolean createNewFolder(final String parent, String name){
      name = name.replaceAll("\\s+", "_");
      name = name.replaceAll("\\(|\\)|\\[|\\]|\\||\\\\|/", "");

      final File fileNew = new File(parent + File.separator +  name);

      if (fileNew.exists()){
         MessageDialog.openWarning(activeShell, "Create new folder", "Folder already exists");
         return false;
      }

      boolean res = fileNew.mkdir();
      if (!res){
         MessageDialog.openError(activeShell, "New folder", "Cannot create new folder");
      }

      try{
         new ProgressMonitorDialog(activeShell).run(true, true, new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
               monitor.beginTask("Update directory", IProgressMonitor.UNKNOWN);
               monitor.subTask("Scanning filesystem");
               try {
                  activeShell.getDisplay().asyncExec(new Runnable() {

                     @Override
                     public void run() {
                        fileViewer.refresh(fileNew.getParentFile());
                     }
                  });
               } finally {
                  monitor.done();
               }
            }
         });
      } catch (InvocationTargetException ex) {
         ex.printStackTrace();
      } catch (InterruptedException e) {

      }

      return res;
   }

   /**
    * The new name is placed in the same parent folder; the parent is refreshed whether or not
    * renameTo succeeded, and its boolean result is returned.
    */
   public boolean renameFile(File selectedFile, String newName){
      boolean res = selectedFile.renameTo( new File(selectedFile.getParent()+File.separator+newName ) );
      fileViewer.refresh(selectedFile.getParentFile());
      return res;
   }

   /**
    * A double-clicked folder toggles its expansion; a file is handed to openSystemEditor, and any
    * exception from opening it is swallowed.
    */
   private void hookDoubleClickCommand() {
      fileViewer.addDoubleClickListener(new IDoubleClickListener() {
         @Override
         public void doubleClick(DoubleClickEvent event) {
            IStructuredSelection selection = (IStructuredSelection)event.getSelection();

            File file = (File)selection.getFirstElement();
            if (file.isDirectory()){
               expandNodes(file);
            }else{
               try {
                  IStructuredSelection selectionFile = (IStructuredSelection)fileViewer.getSelection();
                  if (selectionFile != null){
                     File selectedFile = (File)selectionFile.getFirstElement();
                     openSystemEditor(selectedFile);
                  }
               } catch (Exception e) {
                  if (debug) e.printStackTrace();
               }
            }
         }
      });
   }

   /**
    * Toggles one node while keeping the other expanded nodes. With [A, B] expanded,
    * double-clicking B leaves [A] and collapses B; double-clicking C gives [A, B, C] and expands
    * C.
    */
   private void expandNodes(File selectedFile){
      //Keep tree elements expanded
      Object[] selection = fileViewer.getExpandedElements();
      boolean newSelection = true;
      List<File> listSelection = new ArrayList<File>();

      if (selection.length > 0){
         for (Object o: selection) {
            File f = (File)o;
            if (f.getAbsolutePath().equals(selectedFile.getAbsolutePath())){
               newSelection = false;
            }else {
               listSelection.add(f);
            }
         }
      } else {
         listSelection.add(selectedFile);
      }

      if (newSelection){
         listSelection.add(selectedFile);
      }

      fileViewer.setExpandedElements(listSelection.toArray(new File[listSelection.size()]));
      // setExpandedElements leaves the nodes below the last listed element as they are.
      fileViewer.setExpandedState(selectedFile, newSelection);
   }

   /**
    * Returns the elements the viewer reports as expanded, for callers that save and restore the
    * tree's state.
    */
   public Object[] getExpandedNodes(){
      return fileViewer.getExpandedElements();
   }

   /**
    * Replaces the whole set of expanded nodes with the given array.
    */
   private void expandNodes(File[] openNodes){
      fileViewer.setExpandedElements(openNodes);
   }

   /**
    * Expands exactly the elements of the selection, collapsing any others.
    */
   private void expandNodes(IStructuredSelection selection) {
      List<File> expandedElements = new ArrayList<File>();
      Iterator<File> it = selection.iterator();
      while (it.hasNext()) {
         expandedElements.add(it.next());
      }
      expandNodes(expandedElements.toArray(new File[expandedElements.size()]));
   }

   private Object getInput(){
      return fileViewer.getInput();
   }

   private void setInput(Object input){
      fileViewer.setInput(input);
   }

   /**
    * Setting the same input again rebuilds the tree from disk and loses its state. Selection and
    * expansion are read first, and afterwards both the old expanded nodes and the selected
    * elements are expanded; the selection itself is not set again.
    */
   public void updateInput() {
      if (workspace == null) return;

      IStructuredSelection selection = (IStructuredSelection)fileViewer.getSelection();
      Object[] expandedElements = fileViewer.getExpandedElements();
      fileViewer.setInput(fileViewer.getInput());

      List<File> exp = new ArrayList<File>();
      Iterator<File> it = selection.iterator();
      while (it.hasNext()) {
         exp.add(it.next());
      }

      for (Object o: expandedElements){
         exp.add((File)o);
      }

      expandNodes(exp.toArray(new File[exp.size()]));
   }

   /**
    * Replaces the input without restoring expansion or selection.
    */
   public void updateInput(File newInput) {
      fileViewer.setInput(newInput);
   }

   @Focus
   public void setFocus() {
   }

   /**
    * Called on every selection change from the tree; with no status line the count is dropped.
    */
   public void explorerSelectionChanged(){
      IStructuredSelection selection = (IStructuredSelection)fileViewer.getSelection();

      if(null != statusLine) {
         statusLine.setMessage(selection.size() + " files selected");
      }
   }

   public IStructuredSelection getSelection(){
      return (IStructuredSelection)fileViewer.getSelection();
   }

   /**
    * Copies the selection into an array in selection order; an empty selection gives an empty
    * array.
    */
   public File[] getSelectedFiles(){
      List<File> listFiles = new ArrayList<File>();
      IStructuredSelection selection = getSelection();
      Iterator it = selection.iterator();
      while (it.hasNext()){
         listFiles.add((File)it.next());
      }
      return listFiles.toArray(new File[listFiles.size()]);
   }

   /**
    * Empty here and not called within this class; being protected, a subclass can override it.
    */
   protected void insertItemIntoContextMenu(){
   }

   /**
    * Builds the popup menu model: a New submenu with File and Folder, then Cut, Copy, Paste and
    * Delete, then Rename, with separators between the groups. It is attached to the part's menus
    * under CONTEXT_MENU_ID.
    */
   protected void createContextMenu(){

      MPopupMenu popupMenu = MMenuFactory.INSTANCE.createPopupMenu();
      popupMenu.setElementId(CONTEXT_MENU_ID);
      part.getMenus().add(popupMenu);

      // NEW SUBMENU
      MMenu newMenu = MMenuFactory.INSTANCE.createMenu();
      newMenu.setElementId("fileViewer.menu.new");
      newMenu.setLabel("New");
      popupMenu.getChildren().add(newMenu);

      MDirectMenuItem menuItem = MMenuFactory.INSTANCE.createDirectMenuItem();
      menuItem.setElementId("fileViewer.menu.new.file");
      menuItem.setLabel("File");
      menuItem.setContributionURI(IGproApp.getClassURI(BUNDLE_ID, FileExplorerNewFileAction.class));
      newMenu.getChildren().add(menuItem);

      menuItem = MMenuFactory.INSTANCE.createDirectMenuItem();
      menuItem.setElementId("fileViewer.menu.new.folder");
      menuItem.setLabel("Folder");
      menuItem.setContributionURI(IGproApp.getClassURI(BUNDLE_ID, FileExplorerNewFolderAction.class));
      newMenu.getChildren().add(menuItem);

      // Separator
      MMenuSeparator menuItemSep = MMenuFactory.INSTANCE.createMenuSeparator();
      menuItemSep.setElementId("sep.file");
      popupMenu.getChildren().add(menuItemSep);

      // Cut
      menuItem = MMenuFactory.INSTANCE.createDirectMenuItem();
      menuItem.setElementId("fileViewer.menu.cut");
      menuItem.setLabel("Cut");
      menuItem.setContributionURI(IGproApp.getClassURI(BUNDLE_ID, FileExplorerCutAction.class));
      popupMenu.getChildren().add(menuItem);

      // Copy
      menuItem = MMenuFactory.INSTANCE.createDirectMenuItem();
      menuItem.setElementId("fileViewer.menu.copy");
      menuItem.setLabel("Copy");
      menuItem.setContributionURI(IGproApp.getClassURI(BUNDLE_ID, FileExplorerCopyAction.class));
      popupMenu.getChildren().add(menuItem);

      // Paste
      menuItem = MMenuFactory.INSTANCE.createDirectMenuItem();
      menuItem.setElementId("fileViewer.menu.paste");
      menuItem.setLabel("Paste");
      menuItem.setContributionURI(IGproApp.getClassURI(BUNDLE_ID, FileExplorerPasteAction.class));
      popupMenu.getChildren().add(menuItem);

      // Delete
      menuItem = MMenuFactory.INSTANCE.createDirectMenuItem();
      menuItem.setElementId("fileViewer.menu.delete");
      menuItem.setLabel("Delete");
      menuItem.setContributionURI(IGproApp.getClassURI(BUNDLE_ID, FileExplorerDeleteAction.class));
      popupMenu.getChildren().add(menuItem);

      // Separator
      menuItemSep = MMenuFactory.INSTANCE.createMenuSeparator();
      menuItemSep.setElementId("sep.opt");
      popupMenu.getChildren().add(menuItemSep);

      // Rename...
      menuItem = MMenuFactory.INSTANCE.createDirectMenuItem();
      menuItem.setElementId("fileViewer.menu.rename");
      menuItem.setLabel("Rename");
      menuItem.setContributionURI(IGproApp.getClassURI(BUNDLE_ID, FileExplorerRenameAction.class));
      popupMenu.getChildren().add(menuItem);

   }

   /**
    * Only the extensions listed below are launched with the program the operating system
    * associates with them; other files return false. The test ignores case, so "report.PDF" opens,
    * while "data.tar.gz" yields "gz" and a name with no extension yields "", both returning false.
    */
   public boolean openSystemEditor(File selectedFile) throws InvocationTargetException,
   IllegalArgumentException, FileNotFoundException, IOException, InterruptedException {

      String extension =  FilenameUtils.getExtension( selectedFile.getName() );

      if ( extension.equalsIgnoreCase("rtf") ||
            extension.equalsIgnoreCase("doc") ||
            extension.equalsIgnoreCase("docx") ||
            extension.equalsIgnoreCase("pdf") ||
            extension.equalsIgnoreCase("zip") ||
            extension.equalsIgnoreCase("rar") ||
            extension.equalsIgnoreCase("xls")||
            extension.equalsIgnoreCase("xlsx") ||
            extension.equalsIgnoreCase("html") ||
            extension.equalsIgnoreCase("htm") ||
            extension.equalsIgnoreCase("exe") ||
            extension.equalsIgnoreCase("ps") ||
            extension.equalsIgnoreCase("ai") ||
            extension.equalsIgnoreCase("ppt") ||
            extension.equalsIgnoreCase("png") ||
            extension.equalsIgnoreCase("gif") ||
            extension.equalsIgnoreCase("jpg") ||
            extension.equalsIgnoreCase("jpeg")
            ){

         Program.launch( selectedFile.getAbsolutePath());
         return true;
      }else {
         return false;
      }

   }

   /**
    * Expands the parent folder of each selected file, replacing the previous expansion set, then
    * selects the files and scrolls the first one into view.
    */
   public void setSelection(StructuredSelection selection) {

      Iterator<File> it = selection.iterator();
      List<File> openFolders = new ArrayList<File>();

      while (it.hasNext()){
         File f = it.next();
         openFolders.add(f.getParentFile());
      }

      File[] arrayFolders = openFolders.toArray(new File[openFolders.size()]);
      fileViewer.setExpandedElements(arrayFolders);

      fileViewer.setSelection(selection, true);
   }

   public IStructuredSelection getCopyItems() {
      return copyItems;
   }

   public void setCopyItems(IStructuredSelection copyItems) {
      this.copyItems = copyItems;
   }

   /**
    * Set by the cut action and read when pasting, so a paste can tell a move from a copy.
    */
   public void setCut(boolean cut) {
      this.cut = cut;
   }

   public boolean getCut() {
      return cut;
   }

   public File[] getSelectedFilesCut() {
      return selectedFilesCut;
   }

   /**
    * Writes the static field, so the value is seen by every instance.
    */
   public void setSelectedFilesCut(File[] selectedFilesCut) {
      FileExplorerBasic.selectedFilesCut = selectedFilesCut;
   }

   public void setDebug(boolean debug) {
      this.debug = debug;
   }

   public Shell getShell() {
      return activeShell;
   }

   public MPart getMPart() {
      return part;
   }

   /**
    * Folder for new items: the workspace when nothing is selected, the selected folder itself, or
    * the parent folder of a selected file. Only the first selected element is used.
    */
   public String getSelectedPath() {
      IStructuredSelection selection = getSelection();
      if (selection.isEmpty()) return workspace.getAbsolutePath();

      File selectedFile = (File)selection.getFirstElement();
      if (selectedFile.isFile()) selectedFile = selectedFile.getParentFile();

      return selectedFile.getAbsolutePath();

   }

   /**
    * True once a workspace is known, either from the setting at startup or through setWorkspace.
    */
   public boolean isInitialized(){
      if (workspace != null){
         return true;
      }

      return false;
   }
}
