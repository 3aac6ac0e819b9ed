/*
 * Holds one lazily created Jackson ObjectMapper and parses JSON text into whatever type a
 * TypeReference names.
 */
package com.garvofen.flashcode.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Maps the web-service JSON to the entity classes with one shared Jackson mapper.
 */
public class JsonUtil {

    private static JsonUtil instance;

    private final ObjectMapper mapper;

    private JsonUtil() {
        mapper = new ObjectMapper();
    }

    public static JsonUtil getInstance() {
        if (instance == null) {
            instance = new JsonUtil();
        }
        return instance;
    }

    /**
     * A TypeReference keeps generic types: new TypeReference<List<DealWs>>(){} yields a list of
     * DealWs. Malformed JSON or a type mismatch throws IOException.
     */
    public <T> T parseObjectFromJson(String json, TypeReference<T> typeReference) throws IOException {
        return mapper.readValue(json, typeReference);
    }
}
