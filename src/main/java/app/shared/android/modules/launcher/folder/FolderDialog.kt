package app.shared.android.modules.launcher.folder

import android.app.Dialog
import android.content.Context
import app.launcher.apps.Action
import com.briledor.android.modules.launcher.folder.FolderView
import f.e.a.b.n.ui.show

/**
 * Full-screen dialog showing a folder's actions through a [FolderView]. A tap on an action
 * launches it; a tap on the return button or the background closes the dialog.
 */
class FolderDialog(context: Context) :
    Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen),
    FolderView.FolderDismissListener {

    private val folderView = FolderView(context).also { it.listener = this }

    init {
        setContentView(folderView)
    }

    fun setFolder(folder: Action.Folder) {
        folderView.bindFolder(folder)
        // The folder view hides itself when it is dismissed
        folderView.show()
    }

    override fun onDismiss(folderView: FolderView, wasShowing: Boolean) {
        dismiss()
    }
}
