package com.garvofen.flashcode.entity.ws;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Skin settings from the server. The app keeps the object it gets and reads none of its values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkinParamWs implements Serializable {
}
