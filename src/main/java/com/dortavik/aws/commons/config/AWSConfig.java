/*
 * Spring configuration that enables AspectJ proxies, registers components under the commons
 * package, and loads aws.properties from a folder named after the active profile, or from default
 * when no profile is set.
 */
package com.dortavik.aws.commons.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.PropertySource;

@Configuration
@EnableAspectJAutoProxy
@ComponentScan(basePackages = "com.dortavik.aws.commons")
@PropertySource("classpath:${spring.profiles.active:default}/aws.properties")
public class AWSConfig {
}
