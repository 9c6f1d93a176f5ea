// Stand-in for the Grandstream phone SDK's com.gs.phone.entity.BaseLine: the description of one
// phone line that line status events carry. The callers only log it.
package com.gs.phone.entity;

public class BaseLine {
}
