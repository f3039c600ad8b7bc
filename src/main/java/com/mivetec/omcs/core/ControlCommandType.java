/*
 * Gives each control command a fixed integer code; the codes skip from 6 to 11 and from 15 to 21.
 */
package com.mivetec.omcs.core;

enum ControlCommandType
{
    DesktopQuery(0),
    KeyboardCommand(1),
    MouseCommand(2),
    MouseMove(3),
    MouseWheel(4),
    KeyboardCommand2020(5),
    MouseDoubleClick(6),    
    ChangeOwnerOutput(11),
    ChangeOwnerEncodeQuality(12),
    ChangeOwnerAllowControl(13),
    ChangeOwnerZoomCoef(14),
    RequestIFrame(15),
    GoToMainDesktop(21),
    GoBack(22), 
    GoToRunningAppList(23);
    
    private int type;
    private ControlCommandType(int type)
	{
		this.type = type;
	}
    
    /**
     * Returns the constructor's code, not ordinal(): GoBack gives 22, though its ordinal is 13.
     */
    public int value(){
    	return type;
    }
}
