/*
 * Configures Feign HTTP clients: each outgoing request gets a bearer token obtained through
 * ApiServiceRestTemplate, responses pass through a chain of Spring decoders with a UTF-8 string
 * converter first, and request bodies are encoded with Spring's default message converters.
 */
package com.ixlalix.feignClient.config;

import com.ixlalix.logic.service.ApiServiceRestTemplate;

import feign.RequestInterceptor;
import feign.RequestTemplate;
import feign.codec.Decoder;
import feign.codec.Encoder;
import feign.optionals.OptionalDecoder;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.support.ResponseEntityDecoder;
import org.springframework.cloud.openfeign.support.SpringDecoder;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;

@Configuration
public class FeignConfig {

    @Autowired
    private ApiServiceRestTemplate apiServiceRestTemplate;

    @Bean
    public RequestInterceptor requestInterceptor() {
        return new RequestInterceptor() {
            // getToken is called on every Feign request, so each outgoing call first performs a
            // token lookup; the access_token entry's string form becomes the bearer value.
            @Override
            public void apply(RequestTemplate template) {
                // Obtén tu token
                String token = apiServiceRestTemplate.getToken().get("access_token").toString();

                // Agrega el token al encabezado de autorización
                template.header("Authorization", "Bearer " + token);
            }
        };
    }





    @Bean
    public Decoder feignDecoder() {
        // HttpMessageConverters places this converter ahead of Spring's default converters, so
        // String results decode as UTF-8 while other body types still go to the defaults.
        HttpMessageConverter<String> stringConverter = new StringHttpMessageConverter(StandardCharsets.UTF_8);
        ObjectFactory<HttpMessageConverters> objectFactory = () -> {
            return new HttpMessageConverters(stringConverter);
        };
        // The wrappers apply from the outside in: OptionalDecoder unwraps Optional return types,
        // ResponseEntityDecoder handles ResponseEntity, and SpringDecoder converts the body.
        return new OptionalDecoder(
                new ResponseEntityDecoder(new SpringDecoder(objectFactory)));
    }


    @Bean
     Encoder feignEncoder() {
        // Each getObject call builds a fresh default converter set, separate from the converters
        // the MVC layer uses.
        ObjectFactory<HttpMessageConverters> messageConverters = () -> {
            return new HttpMessageConverters();
        };
        return new SpringEncoder(messageConverters);
    }

}
