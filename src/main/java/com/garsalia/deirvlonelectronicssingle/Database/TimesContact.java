package com.garsalia.deirvlonelectronicssingle.Database;

/**
 * One schedule entry: a device slot, a start and a duration, both in seconds since midnight.
 * id is the row id that TimesDatabaseHandler gives it and deletes it by.
 */
public class TimesContact
{
    int id;
    int device, start, time;

    public int getDevice()
    {
        return device;
    }

    public void setDevice(int device)
    {
        this.device = device;
    }

    public int getStart()
    {
        return start;
    }

    public void setStart(int start)
    {
        this.start = start;
    }

    public int getTime()
    {
        return time;
    }

    public void setTime(int time)
    {
        this.time = time;
    }
}
