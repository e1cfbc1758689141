/*
 * Declares an empty public class named PickPhotoFolderFragment, with no members at all.
 */
package young.editor.mediator.PhotoEditor;

public class PickPhotoFolderFragment {
}
