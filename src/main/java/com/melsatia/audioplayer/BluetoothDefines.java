package com.melsatia.audioplayer;

/*!
 *
 * The defines and constants for communication to external plug-ins.
 */
public final class BluetoothDefines {

	/*!
	 * Broadcast intent that is used for receiving the commands
	 */
    public static final String     ACTION_CMD                  = "com.melsatia.bluetoothhelper.ACTION_CMD";
    /*!
	 * Intent extra key for the name of the application / service 
	 * that receives and returns a command
	 */
    public static final String     SERVICE_KEY                 = "service";
    /*!
     * Intent extra key for the name of the command
     */
    public static final String     CMD_KEY                     = "cmd";
    /*!
     * Intent extra key for the state
     */
    public static final String     STATE_KEY                   = "state";
    /*!
     * Intent extra key for the device bluetooth address
     */
    public static final String     DEVICE_ADDR_KEY             = "device_addr";
    /*!
     * Intent extra key for the list of device names
     */
    public static final String     DEVICES_NAME_KEY			= "devices_name";
    /*!
     * Intent extra key for the list of device bluetooth addresses
     */
    public static final String     DEVICES_ADDR_KEY			= "devices_addr";
    /*!
     * Intent extra key for the return name of the application / service 
	 * that receives the command
     */
    public static final String     RETURN_KEY					= "return";
    /*!
     * Intent extra key for an array list of something
     */
    public static final String     LIST_KEY					= "list";
    /*!
     * Intent extra key for a ping
     */
    public static final String     PING_KEY					= "ping";
    /*!
     * Intent extra key for something log info
     */
    public static final String     LOG_KEY						= "log";
}
