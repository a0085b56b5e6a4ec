package com.elvalio.itelmobiledialer.util;

public class CountrySelectionActivity extends android.app.Activity {}
