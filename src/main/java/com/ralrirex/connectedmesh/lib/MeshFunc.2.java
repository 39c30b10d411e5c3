package com.ralrirex.connectedmesh.lib;

// Opcode values for profile core operations, such as configuration, control,
// scene, schedule, sensor and gateway messages.
public class MeshFunc
{
    /**
     * If PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET is received by a node, it should respond with PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_STATUS.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET =                 0x005A;
    /**
     * If PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_UNACK is received by a node, it should not respond.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_UNACK =           0x005B;
    /**
     * If PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_ACKALL is received by a node, it should respond with an acknowledgement.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_ACKALL =          0x005C;
    /**
     * Carries the name of a node, e.g. after remotely changing or querying it.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_STATUS =              0x005D;

    /**
     * If PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_GET is received by a node, it should respond with PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_RET.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_GET =                 0x0090;

    /**
     * If PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_SET_ACKALL is received by a node, it should respond with PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_RET.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_SET_ACKALL =          0x0091;

    /**
     * Response to PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_GET.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_RET =                 0x0092;

    /**
     * Request the CTL state of models.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_GET =                   0x0390;
    /**
     * Set the CTL state of models.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_SET =                   0x0391;
    /**
     * Set the CTL state of models and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_SET_UNACK =             0x0392;
    /**
     * Set the CTL state of models and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_SET_ACKALL =            0x0393;
    /**
     * Respond to the initial CTL_GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_STATUS =                0x0394;
    /**
     * Set the CTL temperature state of models.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET =               0x039B;
    /**
     * Set the CTL temperature state of models and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_UNACK =         0x039C;
    /**
     * Set the CTL temperature state of models and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_ACKALL =        0x039D;
    /**
     * Change the CTL temperature of models by a delta.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET =         0x039E;
    /**
     * Change the CTL temperature of models by a delta and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_UNACK =   0x039F;
    /**
     * Change the CTL temperature of models by a delta and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_ACKALL =  0x03A0;
    /**
     * Toggle the CTL temperature of models.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET =        0x03A7;
    /**
     * Toggle the CTL temperature of models and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET_UNACK =  0x03A8;
    /**
     * Toggle the CTL temperature of models and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET_ACKALL = 0x03A9;

    /**
     * Request the day/night state of a node.
     */
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_GET =              0x04FC;
    /**
     * Set the day/night state of a node.
     */
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET =              0x04FD;
    /**
     * This follows the same triple as the other set operations: SET at 0x04FD, _UNACK at +1 and
     * _ACKALL at +2, with STATUS following at 0x0500. Every opcode in this class is below 0x8000,
     * so each is a positive short. A value at or above 0x8000 would need a cast and would read as
     * negative.
     */
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET_UNACK =        0x04FE;
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET_ACKALL =       0x04FF;
    /**
     * Response to PL_PROFILE_CORE_OP_DAYNIGHT_GET and PL_PROFILE_CORE_OP_DAYNIGHT_SET.
     */
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_STATUS =           0x0500;

    /**
     * Request the dynamic settings of the designated node.
     */
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_GET =              0x0501;

    /*
     * Send new dynamic settings to the designated node.
     */
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET =              0x0502;
    /**
     * PL_PROFILE_CORE_OP_DYNAMIC_GET (0x0501) starts right after
     * PL_PROFILE_CORE_OP_DAYNIGHT_STATUS (0x0500). Day/night and dynamic settings therefore share
     * one contiguous run from 0x04FC to 0x0505.
     */
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET_UNACK =        0x0503;
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET_ACKALL =       0x0504;
    /**
     * Response to PL_PROFILE_CORE_OP_DYNAMIC_GET and PL_PROFILE_CORE_OP_DYNAMIC_SET.
     */
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_STATUS =           0x0505;

    /**
     * Get the gateway's current TCP/IP settings (that might be running now)
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_GET_IP_CURRENT_INFO = 0x05C5;

    /**
     * Receive the gateway's current TCP/IP settings (that might be running now)
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_IP_CURRENT_INFO_RESP = 0x05C6;

    /**
     * Get the gateway's configured TCP/IP settings
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_GET_IP_SET_INFO =      0x05C0;

    /**
     * Receive the gateway's configured TCP/IP settings
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_IP_SET_INFO_RESP =     0x05C1;

    /**
     * Set the gateway's TCP/IP settings to DHCP.
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_DHCP =             0x05C3;

    /**
     * Set the gateway's TCP/IP settings.
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO =          0x05C2;

    /**
     * Response to PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO.
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO_RESP =     0x05C4;

    /**
     * Request the battery level.
     */
    public static final short PL_PROFILE_CORE_OP_GENERIC_BATTERY_GET =      0x0580;
    /**
     * Paired with PL_PROFILE_CORE_OP_GENERIC_BATTERY_GET and numbered one above it.
     */
    public static final short PL_PROFILE_CORE_OP_GENERIC_BATTERY_STATUS =   0x0581;
    /**
     * Key action of a device.
     */
    public static final short PL_PROFILE_CORE_OP_GENERIC_KEY_ACTION =       0x0582;
    /**
     * Sent after a node configuration change.
     */
    public static final short PL_PROFILE_CORE_OP_GENERIC_DEVICE_CONFIG_CHANGED =   0x0583;

    /**
     * Set the HSL state of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SET =                  0x03D1;
    /**
     * Set the HSL state of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SET_UNACK =            0x03D2;
    /**
     * Set the HSL state of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SET_ACKALL =           0x03D3;
    /**
     * Request the HSL state of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_GET =                  0x03D0;
    /**
     * Respond to the initial HSL _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_STATUS =               0x03D4;
    /**
     * Set the HSL hue delta of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET =                  0x03DE;
    /**
     * Set the HSL hue delta of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET_UNACK =            0x03DF;
    /**
     * Set the HSL hue delta of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET_ACKALL =           0x03E0;
    /**
     * Set the HSL saturation delta of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET =           0x03E4;
    /**
     * Set the HSL saturation delta of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET_UNACK =     0x03E5;
    /**
     * Set the HSL saturation delta of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET_ACKALL =    0x03E6;
    /**
     * Toggle of the HSL hue state of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET =                 0x03E7;
    /**
     * Toggle of the HSL hue state of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET_UNACK =           0x03E8;
    /**
     * Toggle of the HSL hue state of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET_ACKALL =          0x03E9;
    /**
     * Toggle of the HSL saturation of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET =          0x03EA;
    /**
     * Toggle of the HSL saturation of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET_UNACK =    0x03EB;
    /**
     * Toggle of the HSL saturation of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET_ACKALL =   0x03EC;

    /**
     * The level group fills 0x0360 to 0x036D without a gap, starting one above
     * PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_STATUS (0x035F). STATUS takes 0x0364, between the set
     * triple and the delta triple, so the group is not laid out on a fixed stride.
     */
    public static final short PL_PROFILE_CORE_OP_LEVEL_GET =        0x0360;
    public static final short PL_PROFILE_CORE_OP_LEVEL_SET =        0x0361;
    public static final short PL_PROFILE_CORE_OP_LEVEL_SET_UNACK =  0x0362;
    public static final short PL_PROFILE_CORE_OP_LEVEL_SET_ACKALL = 0x0363;
    public static final short PL_PROFILE_CORE_OP_LEVEL_STATUS =     0x0364;
    /**
     * Delta, toggle and delta-for-on-only each follow the triple pattern used across this class:
     * the plain form, then _UNACK at +1, then _ACKALL at +2.
     */
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET =          0x0365;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_UNACK =    0x0366;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_ACKALL =   0x0367;
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE =             0x0368;
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE_UNACK =       0x0369;
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE_ACKALL =      0x036A;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_FOR_ON_ONLY_SET =          0x036B;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_FOR_ON_ONLY_SET_UNACK =    0x036C;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_FOR_ON_ONLY_SET_ACKALL =   0x036D;
    /**
     * The level-only triple sits at 0x038C to 0x038E, outside the 0x0360 block and just below
     * PL_PROFILE_CORE_OP_CTL_GET (0x0390).
     */
    public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET = 0x038C;
    public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET_UNACK = 0x038D;
    public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET_ACKALL = 0x038E;
    /**
     * Light mode configuration and light mode use the same five-slot layout: GET, SET, SET_UNACK,
     * SET_ACKALL, STATUS. Configuration takes 0x0600 to 0x0604, and the mode group starts at
     * 0x0600 + 5 = 0x0605.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_GET =        0x0600;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET =        0x0601;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET_UNACK =  0x0602;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET_ACKALL = 0x0603;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_STATUS =     0x0604;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_GET =        0x0605;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_SET =        0x0606;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_SET_UNACK =  0x0607;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_SET_ACKALL = 0x0608;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_STATUS =     0x0609;
    /**
     * Request the On/Off state of models.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_GET =                        0x0340;
    /**
     * Set the On/Off state of models.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET =                        0x0341;
    /**
     * Set the On/Off state of models and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_UNACK =                  0x0342;
    /**
     * Set the On/Off state of models and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_ACKALL =                 0x0343;
    /**
     * Respond to the initial ON_GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_STATUS =                     0x0344;
    /**
     * Toggle the On/Off state of models.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE =                     0x0345;
    /**
     * Toggle the On/Off state of models and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_UNACK =               0x0346;
    /**
     * Toggle the On/Off state of models and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_ACKALL =              0x0347;
    /**
     * Set the On/Off state of models with an automatic switch off timeout.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO =              0x0348;
    /**
     * Set the On/Off state of models with an automatic switch off timeout and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_UNACK =        0x0349;
    /**
     * Set the On/Off state of models with an automatic switch off timeout and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_ACKALL =       0x034A;
    /**
     * Toggle the On/Off state of models with an automatic switch off timeout.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO =           0x034B;
    /**
     * Toggle the On/Off state of models with an automatic switch off timeout and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO_UNACK =     0x034C;
    /**
     * Toggle the On/Off state of models with an automatic switch off timeout and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO_ACKALL =    0x034D;
    /**
     * Toggle the On/Off state of models with an automatic switch off timeout.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO =            0x034E;
    /**
     * Toggle the On/Off state of models with an automatic switch off timeout and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO_UNACK =      0x034F;
    /**
     * Toggle the On/Off state of models with an automatic switch off timeout and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO_ACKALL =     0x0350;
    /**
     * Request the On/Off transition time of models.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_GET =             0x0351;
    /**
     * Set the On/Off transition time of models.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET =             0x0352;
    /**
     * Set the On/Off transition time of models and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET_UNACK =       0x0353;
    /**
     * Set the On/Off transition time of models and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET_ACKALL =      0x0354;
    /**
     * Respond to the initial On/Off transition time _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_STATUS =          0x0355;
    /**
     * Get the On/Off level range of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_GET =            0x0356;
    /**
     * Set the On/Off level range of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET =            0x0357;
    /**
     * Set the On/Off level range of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET_UNACK =      0x0358;
    /**
     * Set the On/Off level range of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET_ACKALL =     0x0359;
    /**
     * Respond to the initial On/Off level range  _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_STATUS =         0x035A;
    /**
     * Get the On/Off power up state of a nodes when it starts.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_GET =          0x035B;
    /**
     * Set the On/Off power up state of a nodes when it starts.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_SET =          0x035C;
    /**
     * Set the On/Off power up state of a nodes when it starts and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_SET_UNACK =    0x035D;
    /**
     * Set the On/Off power up state of a nodes when it starts and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_SET_ACKALL =   0x035E;
    /**
     * Respond to the initial On/Off power up state _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_STATUS =       0x035F;
    /**
     * Numbered 0x0329, right after PL_PROFILE_CORE_OP_SCENE_EXIT (0x0328) and below
     * SCENE_GET_RESULT (0x032B) and SCENE_GET_ALL (0x032C). It belongs to the same numeric run as
     * the scene opcodes although it is listed apart from them.
     */
    public static final short PL_PROFILE_CORE_OP_GET_ADVANCED_SCENE_CHANGED = 0x0329;

    /**
     * Request the advanced scene state of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_GET_ALL =                0x032C;
    /**
     * Provides the advanced scene state to the scene client.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_GET_RESULT =             0x032B;

    /**
     * This is the base of the span that ends at PL_PROFILE_CORE_OP_SCENE_UINT16_END, which is
     * derived from this value, so changing it moves both ends. The scene opcodes listed below
     * carry their own literal values from 0x0300 to 0x0328 and do not depend on it.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_UINT16_START =                       0x0640;
    /**
     * Lowest value of the scene run, which extends up to PL_PROFILE_CORE_OP_SCENE_GET_ALL
     * (0x032C). The register status opcode is numbered one above it.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_REGISTER_GET =                   0x0300;
    public static final short PL_PROFILE_CORE_OP_SCENE_REGISTER_STATUS =                0x0301;

    /**
     * Store follows the triple pattern: 0x0302 plain, 0x0303 unacknowledged, 0x0304 ACKALL.
     * PL_PROFILE_CORE_OP_SCENE_STORE_STATUS follows at 0x0305.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE =                          0x0302;
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_UNACK =                    0x0303;

    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_ACKALL =                   0x0304;
    /**
     See PL_PROFILE_CORE_OP_SCENE_STORE_ACKALL
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_STATUS =                   0x0305;

    /**
     * Delete mirrors store four values higher: 0x0306 to 0x0308, with its status at 0x0309.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_DELETE =                 0x0306;
    public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_UNACK =           0x0307;
    public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_ACKALL =          0x0308;
    /**
     See PL_PROFILE_CORE_OP_SCENE_DELETE_ACKALL
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_STATUS =          0x0309;

    /**
     * The recall, recall-auto, toggle and toggle-auto entries below point here in their docs.
     * PL_PROFILE_CORE_OP_SCENE_STATUS (0x030E) is listed as the reply to this opcode and to the
     * recall triple.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_GET =                    0x030A;

    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL =                 0x030B;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_UNACK =           0x030C;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_ACKALL =          0x030D;
    /**
     Response to PL_PROFILE_CORE_OP_SCENE_GET, PL_PROFILE_CORE_OP_SCENE_RECALL, PL_PROFILE_CORE_OP_SCENE_RECALL_UNACK, PL_PROFILE_CORE_OP_SCENE_RECALL_ACKALL
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STATUS =                 0x030E;

    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO =            0x030F;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_UNACK =      0x0310;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_ACKALL =     0x0311;

    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE =                 0x0317;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_UNACK =           0x0318;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_ACKALL =          0x0319;

    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO =            0x031A;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO_UNACK =      0x031B;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO_ACKALL =     0x031C;

    /**
     NW: See PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_ACKALL
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER =            0x031E;
    /**
     NW: See PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_ACKALL
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_UNACK =      0x031F;
    /**
     * The plain and _UNACK store-with-parameter entries refer to this opcode in their docs, and
     * its status follows at 0x0321.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_ACKALL =     0x0320;
    /**
     See PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_ACKALL
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_STATUS =    0x0321;

    /**
     * Scene off (0x0322 to 0x0324), scene off with auto (0x0325 to 0x0327) and exit (0x0328)
     * continue on from the store-with-parameter status at 0x0321 without a gap.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF =                    0x0322;
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_UNACK =              0x0323;
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_ACKALL =             0x0324;

    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_AUTO =               0x0325;
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_AUTO_UNACK =         0x0326;
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_AUTO_ACKALL =        0x0327;

    public static final short PL_PROFILE_CORE_OP_SCENE_EXIT =                   0x0328;

    /**
     * The sum is an int constant expression: 0x0640 + 0x0030 = 0x0670 (1648). Java lets it
     * initialise a short only because the constant fits the short range. A start value above
     * 0x7FCF would stop this line compiling without an explicit cast.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_UINT16_END =                         (PL_PROFILE_CORE_OP_SCENE_UINT16_START + 0x0030);
    /**
     * Request the lightness range of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_GET =            0x004B;
    /**
     * Set the lightness range of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET =            0x004C;
    /**
     * Set the lightness range of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET_UNACK =      0x004D;
    /**
     * Set the lightness range of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET_ACKALL =     0x004E;
    /**
     * Respond to the initial lightness range _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_STATUS =         0x004F;

    /**
     * Request the schedule of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_GET =                   0x04C0;
    /**
     * Set a schedule of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET =                   0x04C1;
    /**
     * Set a schedule of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET_UNACK =             0x04C2;
    /**
     * Set a schedule of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET_ACKALL =            0x04C3;
    /**
     * Delete a schedule of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL =                   0x04C4;
    /**
     * Delete a schedule of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL_UNACK =             0x04C5;
    /**
     * Delete a schedule of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL_ACKALL =            0x04C6;
    /**
     * Respond to the initial schedule _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_STATUS =                0x04C7;
    /**
     * The two schedule list opcodes close the schedule run that starts at
     * PL_PROFILE_CORE_OP_SCHEDULE_GET (0x04C0), right after the status at 0x04C7.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_LIST =                  0x04C8;
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_LIST2 =                 0x04C9;

    /**
     * Request the sensor settings of the designated node.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_GET =                       0x0450;
    /**
     * Request the sensor data of the designated node.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_GET =                          0x045B;
    /**
     * See PL_PROFILE_CORE_OP_SENSOR_DATA_GET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_STATUS =                       0x045C;

    /**
     * Set the sensor's cadence setting.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET =                 0x0480;
    /**
     * Set the sensor's cadence setting and don't receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET_UNACK =           0x0481;
    /**
     * Set the sensor's cadence setting and receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET_ACKALL =          0x0482;

    /**
     * Request the sensor's motion data step setting.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_GET =                0x045D;
    /**
     * Set the sensor's motion data step setting.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET =                0x045E;
    /**
     * Set the sensor's motion data step setting and don't receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET_UNACK =          0x045F;
    /**
     * Set the sensor's motion data step setting and receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET_ACKALL =         0x0460;
    /**
     * Respond to the initial motion data step _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_STATUS =             0x0461;


    /**
     * Request the sensor's lux range setting.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_GET =                        0x0462;
    /**
     * Set the sensor's lux range setting.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET =                       0x0463;
    /**
     * Set the sensor's lux range setting and don't receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET_UNACK =                 0x0464;
    /**
     * Set the sensor's lux range setting and receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET_ACKALL =                0x0465;
    /**
     * Respond to the initial lux range _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_STATUS =                    0x0466;

    /**
     * Request the sensor's motion active limit setting.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_GET =               0x0467;
    /**
     * Set the sensor's motion active limit setting.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET =               0x0468;
    /**
     * Set the sensor's motion active limit setting and don't receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET_UNACK =         0x0469;
    /**
     * Set the sensor's motion active limit setting and receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET_ACKALL =        0x046A;
    /**
     * Respond to the initial motion active limit _GET request or broadcast.
     * See PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_GET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_STATUS =            0x046B;

    /**
     * Listed first among the data-function opcodes but numbered last. The group runs ONOFF 0x046C,
     * LEVEL 0x046D, CTL 0x046E, HSL 0x046F, SCENE 0x0470, then NONE 0x0471. It starts directly
     * after the motion active limit block, which ends at 0x046B.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_NONE =                        0x0471;
    /**
     * Received a new sensor function data type onoff.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_ONOFF =                       0x046C;
    /**
     * Received a new sensor function data type level.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_LEVEL =                       0x046D;
    /**
     * Received a new sensor function data type CTL.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_CTL=                         0x046E;
    /**
     * Received a new sensor function data type HSL.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_HSL =                         0x046F;
    /**
     * Received a new sensor function data type scene.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_SCENE =                       0x0470;
}
