/*
 * Five named options for handling task overload; the code that reads the chosen value applies
 * them.
 */
package com.valletra.sdk.litego;

public enum OverloadPolicy
{
    DiscardNewTaskInQueue,
    DiscardOldTaskInQueue,//（用当前任务置换等待队列的任务）,
    DiscardCurrentTask,//(忽略当前任务而不抛出异常)
    CallerRuns,
    ThrowException// (抛出异常)
}
