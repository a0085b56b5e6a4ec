package com.elvalio.itelmobiledialer.data;

public class UserPreferences {}
