package com.minobex.sp.comm.xml.system;

import com.minobex.sp.common.Strings;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** A user group: id (0 for a new one), name and the ids of its users: &lt;user_group id= name= users="1,2"/&gt;. */
public final class UserGroupInfo
{
    private int id;
    private String name = "";
    private final List<Integer> users = new ArrayList<Integer>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<Integer> getUsers() { return users; }

    public String getUsersCsv()
    {
        return SystemInfoMessage.join(users);
    }

    public void copyFrom(UserGroupInfo other)
    {
        id = other.id;
        name = other.name;
        users.clear();
        users.addAll(other.users);
    }

    /** The fault of the name (the user name rule), null when there is none. */
    public String validate()
    {
        String err = Strings.ValidateUserName(name);
        return err == null || err.isEmpty() ? null : err.replace("username", "user group name");
    }

    public String toXml()
    {
        StringBuilder sb = new StringBuilder("<user_group");
        SystemInfoMessage.attr(sb, "id", String.valueOf(id));
        SystemInfoMessage.attr(sb, "name", name);
        return SystemInfoMessage.attr(sb, "users", getUsersCsv()).append("/>").toString();
    }

    public boolean parse(Element e)
    {
        id = Integer.parseInt(e.getAttribute("id"));
        name = e.getAttribute("name");
        users.clear();
        SystemInfoMessage.split(e.getAttribute("users"), users);
        return "user_group".equals(e.getTagName());
    }
}
