/*
 * Builds, for each named MySQL database, an XA data source registered with Atomikos and a
 * MyBatis-Plus session factory bound to it, so several databases can join one JTA transaction.
 * Settings come from the Spring Environment under spring.datasource: pool size and lifetime from
 * keys shared by all databases, URL and login from a block named after the database. The caller
 * creates the data source first and passes it to createSqlSessionFactory. The nested helper only
 * prints sample configuration showing that wiring.
 */
package com.jl;

import com.atomikos.jdbc.AtomikosDataSourceBean;
import com.baomidou.mybatisplus.core.MybatisConfiguration;
import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;
import com.mysql.cj.jdbc.MysqlXADataSource;

import javax.sql.DataSource;

import org.apache.ibatis.logging.stdout.StdOutImpl;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.core.env.Environment;

/**
 * 创建DataSource的工具类
 */
public class JLDataSource {
    //每个数据库的url、用户名、密码配置项的前缀，需要对应yml
    public static final String DATA_SOURCE_PREFIX = "spring.datasource.";

    /**
     * 创建Atomikos数据源
     *
     * @param dataBase 数据源名称（见Help.yml）
     */
    public static DataSource createDataSource(Environment environment, String dataBase) {
        //创建事务数据源
        AtomikosDataSourceBean atomikosDataSourceBean = new AtomikosDataSourceBean();
        //事务数据源名称
        atomikosDataSourceBean.setUniqueResourceName(dataBase);
        //事务数据源
        atomikosDataSourceBean.setXaDataSourceClassName("com.alibaba.druid.pool.xa.DruidXADataSource");
        // Pool limits are read without the database name, so every data source built here gets the
        // same min, max and lifetime; a missing key returns null, which cannot be unboxed for
        // these int setters.
        atomikosDataSourceBean.setMinPoolSize(environment.getProperty(DATA_SOURCE_PREFIX + "min", Integer.class));
        atomikosDataSourceBean.setMaxPoolSize(environment.getProperty(DATA_SOURCE_PREFIX + "max", Integer.class));
        // The sample yml below treats this value as seconds a connection may stay in the pool.
        atomikosDataSourceBean.setMaxLifetime(environment.getProperty(DATA_SOURCE_PREFIX + "life", Integer.class));
        //创建XA数据源
        MysqlXADataSource mysqlXADataSource = new MysqlXADataSource();
        //名称
        mysqlXADataSource.setDatabaseName(dataBase);
        //url
        mysqlXADataSource.setURL(environment.getProperty(DATA_SOURCE_PREFIX + dataBase + ".url"));
        //用户名
        mysqlXADataSource.setUser(environment.getProperty(DATA_SOURCE_PREFIX + dataBase + ".username"));
        //密码
        mysqlXADataSource.setPassword(environment.getProperty(DATA_SOURCE_PREFIX + dataBase + ".password"));
        // 设置xa数据源
        atomikosDataSourceBean.setXaDataSource(mysqlXADataSource);
        // Atomikos tells resources apart by unique name, so each call needs a distinct dataBase;
        // with "demo" the keys read are spring.datasource.demo.url, .username and .password.
        return atomikosDataSourceBean;
    }

    /**
     * 创建SqlSessionFactory，会绑定对应数据源，
     * 没有设置MapperLocations，需要在@MapperScan指定包路径精确到子包名
     */
    public static SqlSessionFactory createSqlSessionFactory(DataSource dataSource) {
        try {
            SqlSessionFactoryBean sqlSessionFactoryBean = new SqlSessionFactoryBean();
            // The interceptor and the stdout logger set here apply to every session this factory
            // opens.
            MybatisConfiguration mybatisConfiguration = new MybatisConfiguration();
            //分页插件
            mybatisConfiguration.addInterceptor(new PaginationInterceptor());
            //日志
            mybatisConfiguration.setLogImpl(StdOutImpl.class);
            // The configuration is complete before it is handed over, since the bean reads it when
            // the factory is built.
            sqlSessionFactoryBean.setConfiguration(mybatisConfiguration);
            //设置数据源
            sqlSessionFactoryBean.setDataSource(dataSource);
            // getObject builds the factory on first call from the configuration and data source
            // set above, so both must be set before it; it declares Exception, hence the
            // surrounding try.
            return sqlSessionFactoryBean.getObject();
        } catch (Exception e) {
            // Any build failure is printed and thrown on with its cause, so the caller never
            // receives null.
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    /**
     * Static printers of copy-paste templates; neither factory method calls them.
     */
    public static class Help {
        public static void clas() {
            // With DATA_BASE "demo" the template's bean names become "demoDataSource" and
            // "demoSqlSessionFactory" and mappers are scanned in "com.mapper.demo", so each
            // database needs its own mapper package and its own copy of this class.
            String msg = "@Configuration\n" +
                    "@MapperScan(basePackages = DemoDataSourceConfig.MAPPER, sqlSessionFactoryRef = DemoDataSourceConfig.SQL_SESSION_FACTORY)\n" +
                    "public class DemoDataSourceConfig {\n" +
                    "    //数据源名，对应yml\n" +
                    "    public final static String DATA_BASE = \"demo\";\n" +
                    "    public final static String DATA_SOURCE = DATA_BASE + \"DataSource\";\n" +
                    "    public final static String SQL_SESSION_FACTORY = DATA_BASE + \"SqlSessionFactory\";\n" +
                    "    //mapper路径,必须精确到各自的类包\n" +
                    "    public final static String MAPPER = \"com.mapper.\" + DATA_BASE;\n" +
                    "\n" +
                    "    /**\n" +
                    "     * 创建DataSource，一个数据库对应一个DataSource\n" +
                    "     */\n" +
                    "    @Bean(DATA_SOURCE)\n" +
                    "    public DataSource dataSource(Environment environment) {\n" +
                    "        return JLDataSource.createDataSource(environment, DATA_BASE);\n" +
                    "    }\n" +
                    "\n" +
                    "    /**\n" +
                    "     * 通过dataSource创建SqlSessionFactory\n" +
                    "     */\n" +
                    "    @Bean(SQL_SESSION_FACTORY)\n" +
                    "    public SqlSessionFactory sqlSessionFactory(@Qualifier(DATA_SOURCE) DataSource dataSource) {\n" +
                    "        return JLDataSource.createSqlSessionFactory(dataSource);\n" +
                    "    }\n" +
                    "}";
            System.out.println(msg);
        }

        public static void yml() {
            // In this sample, min, max and life sit directly under spring.datasource and are
            // shared, while each block such as test or demo must match the dataBase argument
            // passed to createDataSource.
            String msg = "spring:\n" +
                    "  jta:\n" +
                    "    # 事务管理器唯一标识符，代码层只需要加上@Transactional就可生效事务\n" +
                    "    transaction-manager-id: txManager\n" +
                    "  datasource:\n" +
                    "    # 最小空闲连接\n" +
                    "    min: 5\n" +
                    "    # 最大连接数\n" +
                    "    max: 20\n" +
                    "    # 连接在池中被自动销毁之前保留的最大秒数\n" +
                    "    life: 60\n" +
                    "    # 数据源名\n" +
                    "    test:\n" +
                    "      url: jdbc:mysql://localhost:3306/test?useUnicode=true&characterEncoding=UTF-8&zeroDateTimeBehavior=convertToNull&allowMultiQueries=true&useSSL=false\n" +
                    "      username: root\n" +
                    "      password: root\n" +
                    "    # 数据源名\n" +
                    "    demo:\n" +
                    "      url: jdbc:mysql://localhost:3306/demo?useUnicode=true&characterEncoding=UTF-8&zeroDateTimeBehavior=convertToNull&allowMultiQueries=true&useSSL=false\n" +
                    "      username: root\n" +
                    "      password: root";
            // The template is only printed; nothing is returned or registered.
            System.out.println(msg);
        }
    }
}
