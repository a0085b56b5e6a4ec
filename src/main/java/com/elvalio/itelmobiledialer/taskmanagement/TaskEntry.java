package com.elvalio.itelmobiledialer.taskmanagement;

import android.content.Context;
import android.text.TextUtils;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.pbxdialer.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Task records as the task screens, the task messages and the database exchange them: the Task
 * itself, its builder and the user's role in it.
 */
public final class TaskEntry {

    /**
     * Task record. Status, priority and feedback are plain short codes from the constants below, not
     * enums, so any short value can be stored.
     */
    public static final class Task {

        /**
         * Status codes 0 to 3. statusLabel maps them to strings and anything else to "".
         */
        public static final short TASK_NOT_STARTED = 0;
        public static final short TASK_WORK_IN_PROGRESS = 1;
        public static final short TASK_COMPLETED = 2;
        public static final short TASK_FAILED = 3;

        public static final short TASK_LOW = 0;
        public static final short TASK_MEDIUM = 1;
        public static final short TASK_HIGH = 2;

        /**
         * -1 means no feedback yet. feedbackLabel returns "" for it.
         */
        public static final short TASK_NO_FEEDBACK = -1;
        public static final short TASK_DISAPPOINTED = 0;
        public static final short TASK_POOR = 1;
        public static final short TASK_AVERAGE = 2;
        public static final short TASK_GOOD = 3;
        public static final short TASK_EXCELLENT = 4;

        String taskId;
        String title;
        String details;
        long startDate;
        long endDate;
        /**
         * A Task made with the no-argument constructor starts as not started, medium priority, no
         * feedback.
         */
        short status = TASK_NOT_STARTED;
        short priority = TASK_MEDIUM;
        short feedback = TASK_NO_FEEDBACK;
        String assignor;
        List<String> assignees = new ArrayList<>();
        List<String> followers = new ArrayList<>();

        UserType userType;
        String extraInfo;
        String reference;
        int flags = 0;

        /**
         * Copies other into task. Assignees and followers are appended to task's existing lists, so
         * entries already in task are kept. userType is recomputed from other for the session user
         * rather than copied, so other.assignor must be non-null.
         */
        public static void copyFrom(Task task, Task other) {
            task.taskId = other.taskId;
            task.title = other.title;
            task.details = other.details;
            task.startDate = other.startDate;
            task.endDate = other.endDate;
            task.status = other.status;

            for (int i = 0; i < other.assignees.size(); i++) {
                task.assignees.add(other.assignees.get(i));
            }
            for (int i = 0; i < other.followers.size(); i++) {
                task.followers.add(other.followers.get(i));
            }

            task.extraInfo = other.extraInfo;
            task.reference = other.reference;
            task.flags = other.flags;

            task.userType = other.resolveUserType();
            task.priority = other.priority;
            task.feedback = other.feedback;
            task.assignor = other.assignor;
        }

        public Task() {}

        /**
         * The lists are stored as given, not copied, so later changes by the caller show in this task.
         */
        public Task(String id, String title, String details, long startDate, long endDate, short status, short priority, short feedback, String assignor, List<String> arrContact, List<String> arrContactFollow, UserType userType) {
            this.taskId = id;
            this.title = title;
            this.details = details;
            this.startDate = startDate;
            this.endDate = endDate;
            this.status = status;
            this.priority = priority;
            this.feedback = feedback;
            this.assignor = assignor;
            this.assignees = arrContact;
            this.followers = arrContactFollow;
            this.userType = userType;
        }

        /**
         * Returns this task's value for every field that differs from task, keyed by the names below.
         * An empty map means no change. task's id, title, details and both lists must be non-null.
         * Strings are compared ignoring case, numbers exactly.
         */
        public final HashMap<String, String> diff(Task task) {
            HashMap<String, String> action = new HashMap<>();
            if (!task.taskId.equalsIgnoreCase(taskId)) {
                action.put("id", taskId);
            }
            if (task.startDate != startDate) {
                action.put("s_date", "" + startDate);
            }

            if (task.endDate != endDate) {
                action.put("e_date", "" + endDate);
            }
            if (!task.title.equalsIgnoreCase(title)) {
                action.put("title", title);
            }
            if (!task.details.equalsIgnoreCase(details)) {
                action.put("details", details);
            }
            if (task.priority != priority) {
                action.put("priority", "" + priority);
            }

            if (task.status != status) {
                action.put("status", "" + status);
            }

            if (task.feedback != feedback) {
                action.put("feedback", "" + feedback);
            }


            // A list counts as changed if the sizes differ or any same-position pair differs ignoring
            // case. Reordering the same names therefore counts as a change.
            boolean changedAssignees = task.assignees.size() != assignees.size();
            boolean changedFollowers = task.followers.size() != followers.size();

            if (!changedAssignees) {
                for (int i = 0; i < task.assignees.size(); i++) {
                    if (!task.assignees.get(i).equalsIgnoreCase(assignees.get(i))) {
                        changedAssignees = true;
                        break;
                    }
                }
            }

            if (!changedFollowers) {
                for (int i = 0; i < task.followers.size(); i++) {
                    if (!task.followers.get(i).equalsIgnoreCase(followers.get(i))) {
                        changedFollowers = true;
                        break;
                    }
                }
            }

            if (changedAssignees) {
                action.put("assignee", joinAssignees());
            }

            if (changedFollowers) {
                action.put("follower", joinFollowers());
            }

            return action;
        }

        public final String getAssignor() {
            return assignor;
        }

        public final void setAssignor(String assignor) {
            this.assignor = assignor;
        }

        public final List<String> getAssignees() {
            return assignees;
        }

        public final void setAssignees(List<String> assignees) {
            this.assignees = assignees;
        }

        /**
         * Every name is followed by a comma, so [a, b] gives "a,b,". parseAssignees reads that back as
         * [a, b].
         */
        public final String joinAssignees() {
            StringBuilder array = new StringBuilder();
            for (int i = 0; i < assignees.size(); i++) {
                array.append(assignees.get(i) + ",");
            }
            return array.toString();
        }

        public final String joinFollowers() {
            StringBuilder array = new StringBuilder();
            // A null followers list yields "".
            for (int i = 0; followers != null && i < followers.size(); i++) {
                array.append(followers.get(i) + ",");
            }
            return array.toString();
        }

        public final void setReference(String reference) {
            this.reference = reference;
        }

        public final List<String> getFollowers() {
            return followers;
        }

        public final void setFollowers(List<String> followers) {
            this.followers = followers;
        }

        public final String getId() {
            return taskId;
        }

        public final void setId(String id) {
            this.taskId = id;
        }

        public final String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public final String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public final long getStartDate() {
            return startDate;
        }

        public void setStartDate(long date) {
            this.startDate = date;
        }

        public final long getEndDate() {
            return endDate;
        }

        public void setEndDate(long date) {
            this.endDate = date;
        }


        public final short getStatus() {
            return status;
        }

        public void setStatus(short status) {
            this.status = status;
        }

        public final short getPriority() {
            return priority;
        }

        public void setPriority(short priority) {
            this.priority = priority;
        }

        public final short getFeedback() {
            return feedback;
        }

        public void setFeedback(short feedback) {
            this.feedback = feedback;
        }

        public static String statusLabel(Context context, short status) {
            switch (status) {
                case TASK_NOT_STARTED:
                    return context.getString(R.string.not_started);
                case TASK_WORK_IN_PROGRESS:
                    return context.getString(R.string.work_in_progress);
                case TASK_COMPLETED:
                    return context.getString(R.string.completed);
                case TASK_FAILED:
                    return context.getString(R.string.failed_task);
                default:
                    return "";

            }
        }

        public static String feedbackLabel(Context context, short feedback) {
            switch (feedback) {
                case TASK_DISAPPOINTED:
                    return context.getString(R.string.disappointed);
                case TASK_POOR:
                    return context.getString(R.string.poor);
                case TASK_AVERAGE:
                    return context.getString(R.string.average);
                case TASK_GOOD:
                    return context.getString(R.string.good);
                case TASK_EXCELLENT:
                    return context.getString(R.string.excellent);
                default:
                    return "";

            }
        }

        public static String priorityLabel(Context context, short priority) {
            switch (priority) {
                case TASK_LOW:
                    return context.getString(R.string.low);
                case TASK_MEDIUM:
                    return context.getString(R.string.medium);
                case TASK_HIGH:
                    return context.getString(R.string.high);

                default:
                    return "";
            }
        }

        public void setExtraInfo(String json) {
            this.extraInfo = json;
        }

        public final String getExtraInfo() {
            return extraInfo;
        }

        /**
         * Replaces assignees. Only input containing a comma is split. Each part is trimmed, and split
         * drops trailing empty parts, so "a, b," gives [a, b] and "a," gives [a]. Input "a" or empty
         * input gives an empty list.
         */
        public void parseAssignees(String assignee) {
            this.assignees = new ArrayList<>();
            if (!TextUtils.isEmpty(assignee) && assignee.contains(",")) {
                String[] arr = assignee.split(",");
                for (int i = 0; i < arr.length; i++) {
                    assignees.add(arr[i].trim());
                }
            }

        }

        /**
         * Same rules as parseAssignees: "x," gives [x], while "x" gives [].
         */
        public void parseFollowers(String followers) {
            this.followers = new ArrayList<>();
            if (!TextUtils.isEmpty(followers) && followers.contains(",")) {
                String[] arr = followers.split(",");
                for (int i = 0; i < arr.length; i++) {
                    this.followers.add(arr[i].trim());
                }
            }

        }

        /**
         * Checks the session user against the assignor, then the assignees, then the followers,
         * ignoring case, and the first match wins. A user found in none of them is also treated as
         * ASSIGNOR. assignor must be non-null.
         */
        public final UserType resolveUserType() {
            if (assignor.equalsIgnoreCase(UserSession.getUsername())) {
                return UserType.ASSIGNOR;
            } else {
                for (int i = 0; assignees != null && i < assignees.size(); i++) {
                    if (UserSession.getUsername().equalsIgnoreCase(assignees.get(i))) {
                        return UserType.ASSIGNEE;
                    }
                }

                for (int i = 0; followers != null && i < followers.size(); i++) {
                    if (UserSession.getUsername().equalsIgnoreCase(followers.get(i))) {
                        return UserType.FOLLOWER;
                    }
                }

                return UserType.ASSIGNOR;
            }

        }

        public void setUserType(UserType userType) {
            this.userType = userType;
        }

        /**
         * A lower rank marks the stronger role, in the same order that resolveUserType checks them.
         */
        public static HashMap<UserType, Integer> userTypeRanks = new HashMap<>();

        static {
            userTypeRanks.put(UserType.ASSIGNOR, 0);
            userTypeRanks.put(UserType.ASSIGNEE, 1);
            userTypeRanks.put(UserType.FOLLOWER, 2);
        }
    }

    /**
     * Fields never set stay at Java defaults: null strings and lists, and 0 for status, priority and
     * feedback. Those zeros mean TASK_NOT_STARTED, TASK_LOW and TASK_DISAPPOINTED, unlike the defaults
     * a Task gets from its no-argument constructor.
     */
    public static final class TaskBuilder {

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

        public final TaskBuilder withUserType(UserType userType) {
            this.userType = userType;
            return this;
        }

        public final Task build() {
            return new Task(this.taskId, this.title, this.details, this.startDate, this.endDate, this.status, this.priority, this.feedback, this.reference, this.assignees, this.followers, this.userType);
        }
    }

    public enum UserType {

        /**
         * Ranked 0, 1, 2 in Task.userTypeRanks, in this order.
         */
        ASSIGNOR, ASSIGNEE, FOLLOWER;
    }
}
