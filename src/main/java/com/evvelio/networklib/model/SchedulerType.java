/*
 * Names four scheduler choices as constants, with no behaviour attached here.
 */
package com.evvelio.networklib.model;

public enum SchedulerType {
    _main, _io, _io_main,_io_io
}
