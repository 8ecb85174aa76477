/*
 * Two ordering options for running waiting tasks; the code that reads them applies them.
 */
package com.valletra.sdk.litego;

public enum SchedulePolicy
{
    LastInFirstRun,//(相当于Stack)
    FirstInFistRun//(相当于Queue)
}
