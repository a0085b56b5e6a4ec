package com.elvalio.itelmobiledialer.util;

public class CallThroughHelper {}
