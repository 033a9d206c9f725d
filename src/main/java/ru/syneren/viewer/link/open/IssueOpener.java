/*
 * Opens issues in the viewer, downloading, updating or restoring the last opened one as needed.
 */
package ru.syneren.viewer.link.open;

import ru.syneren.data.entity.issue.IssueModel;

/**
 * открытие выпуска
 */

public interface IssueOpener {

    void openOrUpdateIssue(IssueModel newIssue, boolean updateImmediately);

    void openIssue(int issueId, boolean isShowLaunchAnimation);

    void executeOpenLastIssueIfNeeded();
}
