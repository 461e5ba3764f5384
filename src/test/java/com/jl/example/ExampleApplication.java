/*
 * Starts the context and saves each argument through NoteService, where a refused blank argument
 * prints its message and the loop goes on. Afterwards it prints the first demo page of two rows
 * with its total and the test row count, then closes the context.
 */
package com.jl.example;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.jl.example.mapper.demo.DemoNoteMapper;
import com.jl.example.mapper.test.TestNoteMapper;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

// The caller's part: saves each argument as a note in demo and test, then prints what is there
@SpringBootApplication
public class ExampleApplication {
    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class);
        for (String text : args) {
            try {
                context.getBean(NoteService.class).save(text);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
        Page<Note> page = context.getBean(DemoNoteMapper.class).selectPage(new Page<>(1, 2), null);
        System.out.println("demo page 1: " + page.getRecords() + ", total " + page.getTotal());
        System.out.println("test count: " + context.getBean(TestNoteMapper.class).selectCount(null));
        context.close();
    }
}
