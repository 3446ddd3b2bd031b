package com.honeywell.sentience.firmwaremanagement;

/*****************************************************************
 *
 *  Description: IFirmwareValidator is an optional interface that verifies if the firmware
 *  signature needs to be validated before firmware is set as an update.
 *  ValidateFirmware method will validate signature.
 *
 ******************************************************************/
public interface IFirmwareValidator {
    void validateFirmware(AssetMetaData assetMetaData);
}
