package com.calvetro.commons.viewers;

/**
 * A view that browses the files of the workspace
 *
 */
public interface IFileBrowser {
}
