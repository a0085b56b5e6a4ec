package com.elvalio.itelmobiledialer.taskmanagement.TaskEntry;

import java.util.List;

/**
 * Fields never set stay at Java defaults: null strings and lists, and 0 for status, priority and
 * feedback. Those zeros mean TASK_NOT_STARTED, TASK_LOW and TASK_DISAPPOINTED, unlike the defaults
 * a Task gets from its no-argument constructor.
 */
public final class TaskBuilder {

    private String taskId;
    private String title;
    private String details;
    private long startDate;
    private long endDate;
    private short status;
    private short priority;
    private short feedback;
    private List<String> assignees;
    private List<String> followers;
    private UserType userType;
    private String reference;

    public final TaskBuilder withTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public final TaskBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public final TaskBuilder withDetails(String details) {
        this.details = details;
        return this;
    }

    public final TaskBuilder withStartDate(long startDate) {
        this.startDate = startDate;
        return this;
    }

    public final TaskBuilder withEndDate(long endDate) {
        this.endDate = endDate;
        return this;
    }

    public final TaskBuilder withStatus(short status) {
        this.status = status;
        return this;
    }

    public final TaskBuilder withPriority(short priority) {
        this.priority = priority;
        return this;
    }

    public final TaskBuilder withFeedback(short feedback) {
        this.feedback = feedback;
        return this;
    }

    public final TaskBuilder withReference(String reference) {
        this.reference = reference;
        return this;
    }

    /**
     * The list reaches the built Task as the same object, without a copy.
     */
    public final TaskBuilder withAssignees(List<String> assignees) {
        this.assignees = assignees;
        return this;
    }

    public final TaskBuilder withFollowers(List<String> followers) {
        this.followers = followers;
        return this;
    }

    public final TaskBuilder withUserType(UserType usertype) {
        this.userType = usertype;
        return this;
    }

    public final Task build() {
        return new Task(this.taskId, this.title, this.details, this.startDate, this.endDate, this.status, this.priority, this.feedback, this.reference, this.assignees, this.followers, this.userType);
    }
}
