/*
 * Registers the data source and session factory for the database "demo" and binds every mapper in
 * its package to that factory through MapperScan. Every name is derived from DATA_BASE, giving the
 * beans "demoDataSource" and "demoSqlSessionFactory" and the package com.jl.example.mapper.demo,
 * so these names stay distinct from the "test" configuration's.
 */
package com.jl.example;

import com.jl.JLDataSource;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

import javax.sql.DataSource;

// Help.clas() for the database "demo"
@Configuration
@MapperScan(basePackages = DemoDataSourceConfig.MAPPER, sqlSessionFactoryRef = DemoDataSourceConfig.SQL_SESSION_FACTORY)
public class DemoDataSourceConfig {
    //数据源名，对应yml
    public final static String DATA_BASE = "demo";
    public final static String DATA_SOURCE = DATA_BASE + "DataSource";
    public final static String SQL_SESSION_FACTORY = DATA_BASE + "SqlSessionFactory";
    //mapper路径,必须精确到各自的类包
    public final static String MAPPER = "com.jl.example.mapper." + DATA_BASE;

    @Bean(DATA_SOURCE)
    public DataSource dataSource(Environment environment) {
        return JLDataSource.createDataSource(environment, DATA_BASE);
    }

    @Bean(SQL_SESSION_FACTORY)
    public SqlSessionFactory sqlSessionFactory(@Qualifier(DATA_SOURCE) DataSource dataSource) {
        return JLDataSource.createSqlSessionFactory(dataSource);
    }
}
