/*
 * Plain mutable row; SignalCheckRunnable overwrites signal from a worker thread and then has the
 * list redrawn.
 */
package models;

/**
 * One server row. signal is the connect time in ms, -1 when the server does not answer.
 */
public final class CountryInfo {
    public int id;
    public String address;
    public String flag;
    public String serverName;
    public int signal;
}
