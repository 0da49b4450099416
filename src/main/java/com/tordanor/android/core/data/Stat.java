package com.tordanor.android.core.data;

/**
 * One media statistic record posted to api/media/.
 */
public class Stat {
}
