/*
 * Contract for looking up several parameters by name and returning their values.
 */
package com.dortavik.aws.commons.service;

import java.util.Collection;
import java.util.Map;

public interface ParameterStoreService {

  Map<String, String> getParametersByName(Collection<String> parameterNames);
}
