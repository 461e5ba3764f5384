/*
 * Checks, against two live databases, the beans that JLDataSource builds: each data source reaches
 * its own schema, the demo session factory pages results, one service call rolls back in both
 * databases, and the help output lists the configuration keys and calls. Tests that insert rows
 * delete them again, so counts taken at their start stay valid on later runs. The private helpers
 * capture System.out, read the current schema name and count rows by text in both databases.
 */
package com.jl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.jl.example.DemoDataSourceConfig;
import com.jl.example.ExampleApplication;
import com.jl.example.Note;
import com.jl.example.NoteService;
import com.jl.example.TestDataSourceConfig;
import com.jl.example.mapper.demo.DemoNoteMapper;
import com.jl.example.mapper.test.TestNoteMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ByteArrayResource;

import javax.sql.DataSource;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest(classes = ExampleApplication.class)
class JLDataSourceTest {
    /**
     * Two DataSource beans exist, so each field picks its bean by name; without the qualifier the
     * injection would be ambiguous.
     */
    @Autowired
    @Qualifier(DemoDataSourceConfig.DATA_SOURCE)
    DataSource demoDataSource;
    @Autowired
    @Qualifier(TestDataSourceConfig.DATA_SOURCE)
    DataSource testDataSource;
    @Autowired
    DemoNoteMapper demoNoteMapper;
    @Autowired
    TestNoteMapper testNoteMapper;
    @Autowired
    NoteService noteService;

    @Test
    void createDataSourceConnectsEachToItsOwnDatabase() throws Exception {
        assertEquals("demo", database(demoDataSource));
        assertEquals("test", database(testDataSource));
    }

    @Test
    void createSqlSessionFactoryPagesAndThrowsOnFailure() {
        // Taken first so the paging total is checked against the rows already there: with 3
        // inserts the total must be before + 3.
        int before = demoNoteMapper.selectCount(null);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Note note = new Note();
            note.text = "page" + i;
            demoNoteMapper.insert(note);
            // The insert writes the generated key back into note.id, which is what lets the rows
            // be deleted by id below.
            ids.add(note.id);
        }
        // Page 1 of size 2 asks for at most two records, while getTotal counts every row, so the
        // total reflects paging and not only the records returned.
        Page<Note> page = demoNoteMapper.selectPage(new Page<>(1, 2), null);
        // Removed before the assertions so that a failing assertion leaves no rows behind.
        demoNoteMapper.deleteBatchIds(ids);
        assertEquals(before + 3, page.getTotal());
        assertEquals(2, page.getRecords().size());
        // A null data source is expected to be rejected at once with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> JLDataSource.createSqlSessionFactory(null));
    }

    @Test
    void transactionSpansBothDatabases() {
        // save inserts into both databases and then throws on a blank text, so zero counts in both
        // show that both inserts were rolled back.
        assertThrows(IllegalArgumentException.class, () -> noteService.save(" "));
        assertEquals(List.of(0, 0), counts(" "));
        // nanoTime makes the text unique, so the counts find only the row saved here.
        String text = "kept" + System.nanoTime();
        noteService.save(text);
        List<Integer> counts = counts(text);
        QueryWrapper<Note> wrapper = new QueryWrapper<Note>().eq("text", text);
        // Cleanup runs before the assertion so a failure leaves no rows; the same wrapper serves
        // both mappers because both use the note table.
        demoNoteMapper.delete(wrapper);
        testNoteMapper.delete(wrapper);
        assertEquals(List.of(1, 1), counts);
    }

    @Test
    void helpPrintsTheKeysAndCallsOfJLDataSource() {
        YamlPropertiesFactoryBean yaml = new YamlPropertiesFactoryBean();
        // The printed help is parsed as YAML; each expected key must then exist under
        // DATA_SOURCE_PREFIX.
        yaml.setResources(new ByteArrayResource(print(JLDataSource.Help::yml).getBytes()));
        Properties properties = yaml.getObject();
        for (String key : List.of("min", "max", "life", "test.url", "test.username", "test.password",
                "demo.url", "demo.username", "demo.password")) {
            assertNotNull(properties.getProperty(JLDataSource.DATA_SOURCE_PREFIX + key), key);
        }
        String clas = print(JLDataSource.Help::clas);
        assertTrue(clas.contains("JLDataSource.createDataSource(environment, DATA_BASE)"));
        assertTrue(clas.contains("JLDataSource.createSqlSessionFactory(dataSource)"));
    }

    /**
     * Swaps System.out for a buffer; the finally block restores the real stream even if the help
     * call throws.
     */
    private String print(Runnable help) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes));
        try {
            help.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    /**
     * SELECT DATABASE() returns the current schema name, which tells which database the pool
     * connects to.
     */
    private String database(DataSource dataSource) throws Exception {
        try (Connection connection = dataSource.getConnection();
             ResultSet resultSet = connection.createStatement().executeQuery("SELECT DATABASE()")) {
            resultSet.next();
            return resultSet.getString(1);
        }
    }

    /**
     * Returns [demo count, test count] for rows whose text equals the argument.
     */
    private List<Integer> counts(String text) {
        QueryWrapper<Note> wrapper = new QueryWrapper<Note>().eq("text", text);
        return List.of(demoNoteMapper.selectCount(wrapper), testNoteMapper.selectCount(wrapper));
    }
}
