package com.jalvebex.miroro.data.model;

public class CategoryModel {
}
