/*
 * Reads parameters from AWS Systems Manager Parameter Store and returns them as a map from
 * parameter name to value. Each call builds a default client, sends one GetParameters request for
 * all names, shuts the client down, and then converts the returned parameters into the map.
 */
package com.dortavik.aws.commons.service.impl;

import com.amazonaws.services.simplesystemsmanagement.AWSSimpleSystemsManagement;
import com.amazonaws.services.simplesystemsmanagement.AWSSimpleSystemsManagementClientBuilder;
import com.amazonaws.services.simplesystemsmanagement.model.GetParametersRequest;
import com.amazonaws.services.simplesystemsmanagement.model.GetParametersResult;
import com.dortavik.aws.commons.service.ParameterStoreService;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ParameterStoreServiceImpl implements ParameterStoreService {

  private static final Logger log = LoggerFactory.getLogger(ParameterStoreServiceImpl.class);


  @Override
  public Map<String, String> getParametersByName(Collection<String> parameterNames) {

    AWSSimpleSystemsManagement client = AWSSimpleSystemsManagementClientBuilder.defaultClient();

    GetParametersRequest request = new GetParametersRequest();
    // Decryption is requested so SecureString parameters come back as plaintext rather than
    // ciphertext.
    request.withNames(parameterNames).setWithDecryption(true);

    GetParametersResult result = client.getParameters(request);
    // Shutting down the client here is harmless because the result is already held in memory.
    client.shutdown();

    // Names the store does not return, such as invalid ones, are simply absent from the map rather
    // than mapped to null.
    return result.getParameters().stream()
        .collect(Collectors.toMap(x -> x.getName(), x -> x.getValue()));

  }
}
