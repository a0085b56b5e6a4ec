package com.elvalio.itelmobiledialer.taskmanagement.TaskEntry;

public enum UserType {

    /**
     * Ranked 0, 1, 2 in Task.userTypeRanks, in this order.
     */
    ASSIGNOR, ASSIGNEE, FOLLOWER;
}
